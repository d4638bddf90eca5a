/*
 * Shows the activities of installed apps as an expandable list, one group per package, filtered by
 * a search box, and returns the chosen activity as a launch intent through setResult. update()
 * starts a background scan that builds temporary package and activity collections, then posts to
 * the UI thread to copy them into the shared list and map, sort them and refresh the adapter. The
 * field t marks the current scan, and a scan that finds t no longer pointing to itself stops, so
 * each keystroke abandons the older scan. The adapter reads groups from list and children from map
 * by package name, so both are replaced together on the UI thread.
 */
package com.ss.moreshortcuts;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as a picker: it finishes with RESULT_OK and an explicit intent when a child is tapped, or
 * with RESULT_CANCELED on back.
 */
public class PickActivityActivity extends Activity implements
		ExpandableListView.OnChildClickListener {

	private PackageManager pm;
	/**
	 * Packages shown as groups, sorted by application label; changed only inside the posted
	 * runnable on the UI thread.
	 */
	private ArrayList<PackageInfo> list = new ArrayList<>();
	/**
	 * Maps a package name to its matching activities; every package in list has a non-empty entry
	 * here.
	 */
	private HashMap<String, List<Info>> map = new HashMap<>();
	private ExpandableListView exListView;
	private EditText editSearch;
	private BaseExpandableListAdapter adapter;
	/**
	 * The current scan thread; each scan compares it with itself to decide whether to go on, and
	 * null means no scan is current.
	 */
	private Thread t;
	private ProgressBar progressBar;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(0xFF303030);
			window.setNavigationBarColor(0xFF303030);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(new ColorDrawable(0xFF303030));
			}
		}
		setContentView(R.layout.activity_pick_activity);
		// Any exception from the padding change, such as a missing home view, is ignored so the
		// screen still opens.
		if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
			try {
				View v = findViewById(android.R.id.home);
				v.setPadding(getResources().getDimensionPixelSize(R.dimen.dp24),
						v.getPaddingTop(), v.getPaddingRight(),
						v.getPaddingBottom());
			} catch (Exception e) {
			}
		}
		int theme;
		// The search layout is inflated into layoutBottom with the device-default theme on Ice
		// Cream Sandwich and later, and the plain theme before that.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = android.R.style.Theme;
		} else {
			theme = android.R.style.Theme_DeviceDefault;
		}
		View.inflate(new ContextThemeWrapper(this, theme),
				R.layout.layout_search, (ViewGroup) findViewById(R.id.layoutBottom));
		this.exListView = (ExpandableListView) findViewById(R.id.exListView);
		this.editSearch = (EditText) findViewById(R.id.editSearch);
		this.progressBar = (ProgressBar) findViewById(R.id.progress);
		this.pm = this.getPackageManager();
		this.adapter = createAdapter();
		this.exListView.setAdapter(adapter);
		this.exListView.setDividerHeight(0);
		this.exListView.setOnChildClickListener(this);
		// The first scan runs with an empty search, so every package with activities is listed.
		update();

		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				update();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clearing t makes the running search thread stop
				t = null;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Synchronized on the activity, as is the block that clears t at the end of run, so replacing
	 * t and clearing it cannot interleave.
	 */
	private synchronized void update() {
		t = new Thread() {
			// Captured once when the thread is created, so later edits start a new scan rather
			// than changing this one.
			private String searchString = editSearch.getText().toString()
					.toLowerCase(Locale.getDefault());

			@Override
			public void run() {
				ArrayList<PackageInfo> listTemp = new ArrayList<>();
				HashMap<String, List<Info>> mapTemp = new HashMap<>();
				for (PackageInfo pInfo : pm.getInstalledPackages(0)) {
					// Stops the scan as soon as a newer update() or a text change has replaced t.
					if (t != this) {
						break;
					}
					{
						// First query: ACTION_MAIN activities of this package, marked isMain true.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
						intent.setPackage(pInfo.packageName);
						List<ResolveInfo> riList = getPackageManager()
								.queryIntentActivities(intent, 0);
						ArrayList<Info> list = new ArrayList<>(riList.size());
						// The leading space lets the search match the start of any word. For
						// example "cam" matches "camera" by startsWith and "open camera" by "
						// cam", but not "webcam".
						String searchString2 = TextUtils.isEmpty(searchString) ? null
								: " " + searchString;
						for (ResolveInfo ri : riList) {
							if (t != this) {
								break;
							}
							if (TextUtils.isEmpty(searchString)) {
								list.add(new Info(ri, true));
							} else {
								String label = ri.loadLabel(pm).toString()
										.toLowerCase(Locale.getDefault());
								if (label.startsWith(searchString)
										|| label.contains(searchString2)) {
									list.add(new Info(ri, true));
								}
							}
						}
						
						// Second query: every activity the package resolves with no action set,
						// marked isMain false; ones already found by the main query are skipped,
						// so they keep isMain true.
						Intent intent2 = new Intent();
						intent2.setPackage(pInfo.packageName);
						try {
							for (ResolveInfo ri : getPackageManager()
									.queryIntentActivities(intent2, 0)) {
								if (t != this) {
									break;
								}
								Info info = new Info(ri, false);
								// contains uses Info.equals, which compares package and class name
								// only.
								if (list.contains(info)) {
									continue;
								}
								if (TextUtils.isEmpty(searchString)) {
									list.add(info);
								} else {
									String label = ri.loadLabel(pm).toString()
											.toLowerCase(Locale.getDefault());
									if (label.startsWith(searchString)
											|| label.contains(searchString2)) {
										list.add(info);
									}
								}
							}
						} catch (Exception ignored) {}
						
						// Packages with no matching activity are left out, which keeps the
						// adapter's map lookups from missing.
						if (list.size() > 0) {
							listTemp.add(pInfo);
							mapTemp.put(pInfo.packageName, list);
						}
					}
				}
				// A stale scan drops its results without touching the UI.
				if (t != this) {
					return;
				}
				// The swap runs on the UI thread because the adapter reads list and map there.
				exListView.post(new Runnable() {

					@Override
					public void run() {
						list.clear();
						list.addAll(listTemp);
						map.clear();
						map.putAll(mapTemp);
						// Locale-aware comparison: groups are ordered by application label and
						// children by activity label.
						final Collator collator = Collator.getInstance();
						Collections.sort(list, new Comparator<PackageInfo>() {

							@Override
							public int compare(PackageInfo lhs,
									PackageInfo rhs) {
								return collator
										.compare(
												pm.getApplicationLabel(lhs.applicationInfo)
														.toString(),
												pm.getApplicationLabel(rhs.applicationInfo)
														.toString());
							}
						});
						for (PackageInfo pInfo : list) {
							List<Info> list2 = map.get(pInfo.packageName);
							Collections.sort(list2, new Comparator<Info>() {

								@Override
								public int compare(Info lhs, Info rhs) {
									return collator.compare(
											lhs.resolveInfo.loadLabel(pm)
													.toString(),
											rhs.resolveInfo.loadLabel(pm)
													.toString());
								}
							});
						}
						adapter.notifyDataSetChanged();

						// While searching, every group is expanded so matches are visible; with an
						// empty search, all are collapsed.
						if (searchString != null && searchString.length() > 0) {
							for (int i = 0; i < adapter.getGroupCount(); i++) {
								exListView.expandGroup(i);
							}
						} else {
							for (int i = 0; i < adapter.getGroupCount(); i++) {
								exListView.collapseGroup(i);
							}
						}
						progressBar.setVisibility(View.GONE);
					}
				});
				// Clear t only if no newer search has taken its place; update() replaces t under
				// the same lock.
				synchronized (PickActivityActivity.this) {
					if (t == this) {
						t = null;
					}
				}
			}
		};
		t.start();
		// Shown for each new scan; only a scan that reaches the posted runnable hides it again.
		progressBar.setVisibility(View.VISIBLE);
	}

	private BaseExpandableListAdapter createAdapter() {
		return new BaseExpandableListAdapter() {

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// The group row hides text2 only when it is inflated, because a recycled view
				// keeps that setting.
				if (convertView == null) {
					convertView = View.inflate(PickActivityActivity.this,
							R.layout.item_group, null);
					ViewHolder holder = new ViewHolder(convertView);
					convertView.setTag(holder);
					holder.text2.setVisibility(View.GONE);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				PackageInfo pInfo = (PackageInfo) getGroup(groupPosition);
				holder.icon.setImageDrawable(pm
						.getApplicationIcon(pInfo.applicationInfo));
				holder.text1.setText(pm
						.getApplicationLabel(pInfo.applicationInfo));
				return convertView;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getGroupCount() {
				return list.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return list.get(groupPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				// Group position in the high 32 bits, child position in the low 32 bits
				byte[] bId = ByteBuffer.allocate(8).putInt(groupPosition)
						.putInt(childPosition).array();
				// For example group 1, child 2 packs to 0x0000000100000002, which is 4294967298.
				return ByteBuffer.wrap(bId).getLong(0);
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Relies on every listed package having an entry in map.
				return map.get(list.get(groupPosition).packageName).size();
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return map.get(list.get(groupPosition).packageName).get(
						childPosition);
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PickActivityActivity.this,
							R.layout.item_child, null);
					ViewHolder holder = new ViewHolder(convertView);
					convertView.setTag(holder);
					holder.text2.setVisibility(View.VISIBLE);
					
					// The holder is the play button's listener; its info is reset on each bind, so
					// the button acts on the row's current child.
					convertView.findViewById(R.id.btnPlay).setOnClickListener(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.info = (Info) getChild(groupPosition, childPosition);
				holder.icon.setImageDrawable(holder.info.resolveInfo
						.loadIcon(pm));
				holder.text1.setText(holder.info.resolveInfo.loadLabel(pm));
				String s = holder.info.resolveInfo.activityInfo.name;
				// Shows the simple class name, e.g. "com.example.MainActivity" gives
				// "MainActivity"; with no dot, lastIndexOf returns -1 and the whole name is shown.
				holder.text2.setText(s.substring(s.lastIndexOf(".") + 1));
				
				// Both shadows are reset first because rows are recycled; a group with a single
				// child shows both.
				holder.imageShadowTop.setVisibility(View.INVISIBLE);
				holder.imageShadowBottom.setVisibility(View.INVISIBLE);
				if (childPosition == 0) {
					holder.imageShadowTop.setVisibility(View.VISIBLE);
				}
				if (childPosition == getChildrenCount(groupPosition) - 1) {
					holder.imageShadowBottom.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
		};
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Tapping a row returns its intent to the caller and closes the picker.
		Info info = (Info) adapter.getChild(groupPosition, childPosition);
		Intent data = getActionIntentOf(info);
		setResult(RESULT_OK, data);
		finish();
		return true;
	}

	/**
	 * Builds an explicit intent for the activity's package and class: ACTION_MAIN for
	 * launcher-style entries, ACTION_VIEW otherwise. FLAG_ACTIVITY_NEW_TASK lets it be started
	 * from a non-activity context, as the play button does.
	 */
	public static Intent getActionIntentOf(Info info) {
		String packageName = info.resolveInfo.activityInfo.applicationInfo.packageName;
		String name = info.resolveInfo.activityInfo.name;
		Intent data = new Intent(info.isMain ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
		data.setComponent(new ComponentName(packageName, name));
		data.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		return data;
	}

	private static class ViewHolder implements View.OnClickListener {
		ImageView icon;
		TextView text1;
		TextView text2;
		ImageView imageShadowTop;
		ImageView imageShadowBottom;
		Info info;

		ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.icon);
			text1 = (TextView) convertView.findViewById(R.id.text1);
			text2 = (TextView) convertView.findViewById(R.id.text2);
			imageShadowTop = (ImageView) convertView
					.findViewById(R.id.imageShadowTop);
			imageShadowBottom = (ImageView) convertView
					.findViewById(R.id.imageShadowBottom);
		}

		/**
		 * Launches the activity directly; if starting it throws, a toast is shown and the picker
		 * stays open.
		 */
		@Override
		public void onClick(View v) {
			if (info != null) {
				Intent intent = getActionIntentOf(info);
				try {
					v.getContext().startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(v.getContext(), R.string.failed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Pairs a resolved activity with whether it came from the ACTION_MAIN query; equality ignores
	 * isMain.
	 */
	class Info {
		ResolveInfo resolveInfo;
		boolean isMain;

		Info(ResolveInfo resolveInfo, boolean isMain) {
			this.resolveInfo = resolveInfo;
			this.isMain = isMain;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o instanceof Info) {
				String packageName = ((Info) o).resolveInfo.activityInfo.applicationInfo.packageName;
				String name = ((Info) o).resolveInfo.activityInfo.name;
				return resolveInfo.activityInfo.applicationInfo.packageName.equals(packageName)
				&& resolveInfo.activityInfo.name.equals(name);
			} else {
				return false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports cancellation before the default handling closes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code R.string.pick_activity is passed on unchanged as this
		// activity's own result, and the activity finishes; other request codes are ignored.
		if (requestCode == R.string.pick_activity) {
			setResult(resultCode, data);
			finish();
		}
	}

}
