/*
 * Lets the user pick one drawable from an installed icon pack and returns it as the activity
 * result. onCreate wires the pack list and the icon grid to one click handler and starts a
 * background scan that fills packs. Tapping a pack hides the list and calls loadIcons, whose
 * thread fills names and the pack's Resources. filter then copies the matching names into shown,
 * which the grid's adapter reads. The background threads only build local lists and hand them over
 * with post, so packs, names, shown, iconPack and res change only on the main thread.
 */
package com.ss.iconpack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the installed icon packs, then the icons of the chosen one. A tap on an icon returns the
 * pack's package name in EXTRA_ICON_PACK and the drawable's name in EXTRA_ICON.
 */
public class PickIconActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Keys of the result Intent: the pack's package name, and a drawable name that getIdentifier
	 * resolves inside that package.
	 */
	public static final String EXTRA_ICON_PACK = "com.ss.iconpack.PickIconActivity.extra.ICON_PACK";
	public static final String EXTRA_ICON = "com.ss.iconpack.PickIconActivity.extra.ICON";

	private PackageManager pm;
	// A null entry stands for the download link, shown when no pack is installed.
	private ArrayList<ApplicationInfo> packs = new ArrayList<>();
	// All names of the chosen pack ("c:" marks a category title) and the ones the search keeps.
	private ArrayList<String> names = new ArrayList<>();
	private ArrayList<String> shown = new ArrayList<>();
	/**
	 * Package and Resources of the pack whose icons are shown. Both stay null until loadIcons
	 * hands them over on the main thread, and the grid's getView needs them to turn each name into
	 * a drawable.
	 */
	private String iconPack;
	private Resources res;
	private ListView listView;
	private GridView gridView;
	private EditText editSearch;
	private TextView text;
	/**
	 * Each adapter reads its list field directly, so the lists are filled in place and announced
	 * with notifyDataSetChanged, never replaced.
	 */
	private BaseAdapter packAdapter, iconAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.l_ip_pick_icon);
		setContentView(R.layout.l_ip_layout_pick_icon);
		this.pm = getPackageManager();
		this.listView = (ListView) findViewById(R.id.listView);
		this.gridView = (GridView) findViewById(R.id.gridView);
		this.editSearch = (EditText) findViewById(R.id.editSearch);
		this.text = (TextView) findViewById(R.id.text);
		this.packAdapter = createPackAdapter();
		this.iconAdapter = createIconAdapter();
		listView.setAdapter(packAdapter);
		listView.setOnItemClickListener(this);
		gridView.setAdapter(iconAdapter);
		gridView.setOnItemClickListener(this);
		// Every edit reruns filter over all of names. Text typed before a pack has loaded filters
		// an empty list, so the grid stays empty.
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Telling icon packs apart reads every package's resources, so it runs off the main thread.
		text.setText(R.string.l_ip_wait);
		new Thread() {
			@Override
			public void run() {
				final ArrayList<ApplicationInfo> list = new ArrayList<>();
				// isIconPack is asked once per installed application, which is the slow part that
				// keeps this loop off the UI thread.
				for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
					if (IconPack.isIconPack(PickIconActivity.this, ai.packageName)) list.add(ai);
				}
				// Without this entry the list would have no row to tap; getView and onItemClick
				// both test for null to treat it as the download row.
				if (list.isEmpty()) list.add(null);
				// packs is only changed here on the UI thread, where the adapter may read it at
				// any moment; the worker touches only its own list.
				listView.post(new Runnable() {
					@Override
					public void run() {
						packs.addAll(list);
						packAdapter.notifyDataSetChanged();
						text.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	private void loadIcons(final ApplicationInfo ai) {
		// Swaps the pack list for the content view and shows the pack's name in the loading label
		// until the icons arrive.
		listView.setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		text.setText(getString(R.string.l_ip_format_loading, pm.getApplicationLabel(ai)));
		text.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				final ArrayList<String> list = new ArrayList<>();
				// Fills list in the pack's order, with "c:" titles between the groups.
				IconPack.loadIconNames(PickIconActivity.this, ai.packageName, list);
				Resources r = null;
				try {
					r = pm.getResourcesForApplication(ai.packageName);
				} catch (PackageManager.NameNotFoundException e) {
					// loadIconNames has left the list empty then.
				}
				// A final copy of r so the Runnable below can capture it.
				final Resources packRes = r;
				gridView.post(new Runnable() {
					@Override
					public void run() {
						iconPack = ai.packageName;
						res = packRes;
						names.addAll(list);
						text.setVisibility(View.GONE);
						// Running filter here applies any search text typed while the names were
						// loading.
						filter();
					}
				});
			}
		}.start();
	}

	/**
	 * An empty search shows every icon under its category titles; otherwise only the icons whose
	 * names contain the search text are left, without titles.
	 */
	private void filter() {
		// Both sides are lowercased with the default locale, so the match ignores case. For
		// example, "CL" becomes "cl", which keeps "clock" but drops "camera", "calculator" and the
		// title "c:Apps".
		String s = editSearch.getText().toString().toLowerCase(Locale.getDefault());
		shown.clear();
		for (String name : names) {
			// The "c:" test only applies once there is search text, so an empty search keeps the
			// titles.
			if (s.length() == 0 || (!name.startsWith("c:") && name.toLowerCase(Locale.getDefault()).contains(s))) {
				shown.add(name);
			}
		}
		iconAdapter.notifyDataSetChanged();
	}

	private BaseAdapter createPackAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return packs.size();
			}

			@Override
			public Object getItem(int position) {
				return packs.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Positions double as ids because the adapter has no stable keys.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused, and every field is set again below.
				if (convertView == null) {
					convertView = View.inflate(PickIconActivity.this, R.layout.l_ip_item_icon_pack, null);
				}
				ApplicationInfo ai = packs.get(position);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				TextView text1 = (TextView) convertView.findViewById(R.id.text1);
				if (ai == null) {
					icon.setImageResource(R.drawable.l_ip_ic_download);
					text1.setText(R.string.l_ip_download);
				} else {
					icon.setImageDrawable(pm.getApplicationIcon(ai));
					text1.setText(pm.getApplicationLabel(ai));
				}
				return convertView;
			}
		};
	}

	private BaseAdapter createIconAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public Object getItem(int position) {
				return shown.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			// Tells the grid to ask isEnabled per position, so title cells take no clicks.
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			// Category titles cannot be picked.
			@Override
			public boolean isEnabled(int position) {
				return !shown.get(position).startsWith("c:");
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PickIconActivity.this, R.layout.l_ip_item_pick_icon, null);
				}
				String name = shown.get(position);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				TextView header = (TextView) convertView.findViewById(R.id.header);
				if (name.startsWith("c:")) {
					// The cell may be a recycled icon cell, so its old image is cleared. The
					// prefix is cut off the header, so "c:Apps" shows as "Apps".
					icon.setImageDrawable(null);
					header.setText(name.substring(2));
					header.setVisibility(View.VISIBLE);
				} else {
					// The name is looked up as a drawable in the pack's package and drawn with
					// res, which loadIcons set before any name reached shown.
					icon.setImageDrawable(IconPack.getHdDrawable(PickIconActivity.this, res,
							res.getIdentifier(name, "drawable", iconPack)));
					// Hides a header left over from a recycled title cell.
					header.setVisibility(View.GONE);
				}
				return convertView;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both views, so the parent tells a pack tap from an icon tap.
		if (parent == listView) {
			ApplicationInfo ai = packs.get(position);
			if (ai == null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IconPack.getDownloadUrl())));
			} else {
				loadIcons(ai);
			}
		} else if (iconAdapter.isEnabled(position)) {
			Intent data = new Intent();
			data.putExtra(EXTRA_ICON_PACK, iconPack);
			// position indexes the filtered list shown, not names, so the name always matches the
			// tapped cell.
			data.putExtra(EXTRA_ICON, shown.get(position));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
