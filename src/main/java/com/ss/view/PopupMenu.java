/*
 * Shows one popup list at a time as a full-screen overlay window, added straight through the
 * activity's WindowManager, with a static field holding its root view. Each open call first
 * dismisses any popup already showing. It then inflates the layout and sets up a ListView whose
 * ArrayAdapter binds icons, text and descriptions to each row. It copies the activity window's
 * fullscreen and translucency flags and reveals the menu with an enter animation once the menu has
 * been laid out. dismiss plays an exit animation, then runs any pending item callback and removes
 * the view; a Holder in the view's tag carries the activity and dismiss listener through these
 * steps.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ss.utils.U;

public class PopupMenu {

	/**
	 * colorfilter 0 leaves icons unfiltered and 1 cycles the palette; any other value is applied
	 * as the ARGB filter color itself.
	 */
	public static final int COLOR_FILTER_NONE = 0;
	public static final int COLOR_FILTER_VARIOUS = 1;

	public interface OnDismissListener {
		void onDismiss();
	}

	public interface AdapterCallback {
		void onCreateView(View item);

		void onGetView(View view, int position);
	}

	/**
	 * Root view of the popup now on screen, or null when none is showing; open sets it, dismiss
	 * clears it and isShowing reads it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static View instance;

	/**
	 * Shortest form: no descriptions, icon background, padding, selection, adapter callback or
	 * dismiss listener.
	 */
	public static void open(Context contextTheme, Activity activity, View src, CharSequence title, Object[] icons,
							CharSequence[] text, int colorfilter, AdapterView.OnItemClickListener onItemClick) {
		open(contextTheme, activity, src, title, icons, text, null, colorfilter, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
				false, 0, null, onItemClick, null);
	}

	/**
	 * Same as the full form but with CENTER_INSIDE icon scaling and no adapter callback.
	 */
	public static void open(Context contextTheme, Activity activity, View src, CharSequence title, Object[] icons,
							CharSequence[] text, CharSequence[] desc, int colorfilter, int resIconBg, int iconPadding, boolean selectModeOn,
							int selection, AdapterView.OnItemClickListener onItemClick, OnDismissListener onDismiss) {
		open(contextTheme, activity, src, title, icons, text, desc, colorfilter, resIconBg, iconPadding,
				ImageView.ScaleType.CENTER_INSIDE, selectModeOn, selection, null, onItemClick, onDismiss);
	}

	@SuppressLint("InlinedApi")
	public static void open(Context contextTheme, Activity activity, View src, CharSequence title, Object[] icons,
							CharSequence[] text, CharSequence[] desc, int colorfilter, int resIconBg, int iconPadding,
							ImageView.ScaleType iconScaleType, boolean selectModeOn, int selection, AdapterCallback adapterCallback,
							AdapterView.OnItemClickListener onItemClick, OnDismissListener onDismiss) {
		// Any popup already open is dismissed first, and its dismiss listener fires, so at most
		// one is ever shown.
		dismiss();

		// With a null activity nothing is shown, but a previous popup has still been dismissed.
		if (activity != null) {
			instance = View.inflate(contextTheme, R.layout.l_kit_popupmenu, null);
			// The tag keeps the activity for the later removeView and the listener that dismiss
			// calls.
			instance.setTag(new Holder(activity, onDismiss));
			// Taps that reach the full-screen root, outside the menu, close the popup.
			instance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			Rect insets = new Rect();
			// The window covers the whole screen, so padding by the insets keeps the menu clear of
			// the system bars.
			U.getInsets(activity, insets);
			instance.setPadding(insets.left, insets.top, insets.right, insets.bottom);

			TextView textTitle = (TextView) instance.findViewById(R.id.textTitle);
			if (title == null)
				textTitle.setVisibility(View.GONE);
			else
				textTitle.setText(title);

			ListView listView = (ListView) instance.findViewById(R.id.listMenu);

			// Light title text (darkness below 0.5) implies a dark theme, so the frame and divider
			// are swapped for dark variants.
			final boolean lightText = U.getDarkness(textTitle.getTextColors().getDefaultColor()) < .5F;
			if (lightText) {
				// override background and divider
				((ViewGroup) instance).getChildAt(0).setBackgroundResource(android.R.drawable.dialog_holo_dark_frame);
				listView.setDivider(new ColorDrawable(0x4DA0A0A0));
				listView.setDividerHeight(1);
			}

			// When icons are given, this divider replaces the one set in the dark-theme branch.
			if (icons != null)
				listView.setDivider(activity.getResources().getDrawable(R.drawable.l_kit_divider_popupmenu));
			listView.setVerticalFadingEdgeEnabled(true);
			listView.setSelector(R.drawable.l_kit_bg_selector);
			listView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
						return true;
					}
					return false;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The popup closes first; the caller's listener runs only when the exit
					// animation ends, and any exception it throws is swallowed.
					if (onItemClick != null)
						dismiss(new Runnable() {
							@Override
							public void run() {
								onItemClick.onItemClick(parent, view, position, id);
							}
						});
					else
						dismiss();
				}
			});
			// Resource 0 is passed because getView builds every row itself; text's length sets the
			// item count, so icons and desc must be at least as long.
			listView.setAdapter(new ArrayAdapter<CharSequence>(contextTheme, 0, text) {
				// Palette for COLOR_FILTER_VARIOUS, picked by position modulo its 15 entries;
				// position 16 gets index 1, 0xfff06292.
				private int[] colors = new int[] { 0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb,
						0xff64b5f6, 0xff29b6f6, 0xff26c6da, 0xff4db6ac,
						0xff81c784, 0xff9ccc65, 0xffcddc39, 0xfffdd835, 0xffffa726, 0xffff8a65 };

				@Override
				public View getView(int position, View view, ViewGroup parent) {
					// Select mode uses a Checkable row, so the ListView's single-choice state
					// drives the radio button; other rows hide it.
					if (view == null) {
						if (selectModeOn)
							view = new CheckableItemView(getContext());
						else {
							view = View.inflate(getContext(), R.layout.l_kit_item_icon_text, null);
							view.findViewById(R.id.radioButton1).setVisibility(View.GONE);
						}
						// icons is fixed for the adapter's life, so hiding the icon once at
						// creation is enough.
						if (icons == null)
							view.findViewById(R.id.icon).setVisibility(View.GONE);

						// onCreateView runs once per new row, onGetView on every bind, including
						// recycled rows.
						if (adapterCallback != null)
							adapterCallback.onCreateView(view);
					}
					if (icons != null) {
						ImageView iconView = (ImageView) view.findViewById(R.id.icon);
						iconView.setScaleType(iconScaleType);
						// A resIconBg of 0 or less leaves the layout's own background.
						if (resIconBg > 0)
							iconView.setBackgroundResource(resIconBg);
						iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
						if (colorfilter != COLOR_FILTER_NONE) {
							if (colorfilter == COLOR_FILTER_VARIOUS)
								iconView.setColorFilter(colors[position % colors.length]);
							else
								iconView.setColorFilter(colorfilter);
						}
						// Accepted icon types are an Integer resource id, a Drawable or a
						// ResolveInfo. Anything else, including null, hides the icon; a recycled row
						// shows it again.
						iconView.setVisibility(View.VISIBLE);
						// The visibility reset above matters because a recycled row may have had
						// its icon hidden by an unsupported entry.
						if (icons[position] instanceof Integer)
							iconView.setImageResource(((Integer) icons[position]));
						else if (icons[position] instanceof Drawable)
							iconView.setImageDrawable(((Drawable) icons[position]));
						else if (icons[position] instanceof ResolveInfo)
							iconView.setImageDrawable(((ResolveInfo) icons[position]).loadIcon(getContext().getPackageManager()));
						else
							iconView.setVisibility(View.GONE);
					}

					TextView textView = (TextView) view.findViewById(R.id.text);
					textView.setText(text[position]);

					// With desc null the description view keeps whatever the layout gives it.
					if (desc != null) {
						TextView textDesc = (TextView) view.findViewById(R.id.textDesc);
						if (TextUtils.isEmpty(desc[position]))
							textDesc.setVisibility(View.GONE);
						else {
							textDesc.setVisibility(View.VISIBLE);
							textDesc.setText(desc[position]);
						}
					}

					if (adapterCallback != null)
						adapterCallback.onGetView(view, position);

					return view;
				}
			});
			if (selectModeOn) {
				listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				// The checked position is reflected by CheckableItemView's radio button.
				listView.setItemChecked(selection, true);
			}

			final android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
			params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			params.flags = android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			// Each flag below is ANDed with the activity window's flags, so the popup takes on a
			// flag only if the activity has it.
			android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			{
				// fullscreen
				params.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN & attrs.flags;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						params.flags |= android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS & attrs.flags;
						params.flags |= android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS & attrs.flags;
					}
					params.flags |= android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS & attrs.flags;
					params.flags |= android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION & attrs.flags;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Between Honeycomb and KitKat the flag comes from U; it is copied only if
					// nonzero and set on the activity.
					int flag = U.resolveTransparentStatusBarFlag();
					if (flag != 0)
						params.systemUiVisibility |= attrs.systemUiVisibility & flag;
				}
			}
			// A translucent format lets the activity show through around the menu.
			params.format = PixelFormat.TRANSLUCENT;
			// Window animations are off; the child view is animated instead.
			params.windowAnimations = 0;

			activity.getWindowManager().addView(instance, params);
			// Kept invisible until laid out, so the enter animation starts on a sized child.
			instance.setVisibility(View.INVISIBLE);
			// set to VISIBLE once the contents have been laid out
			instance.post(new Runnable() {
				@Override
				public void run() {
					// The popup may have been dismissed before this runs, in which case nothing is
					// shown.
					if (instance != null) {
						View child = ((ViewGroup) instance).getChildAt(0);
						// Zero width means layout hasn't happened yet, so the check is re-posted
						// until it has.
						if (child.getWidth() > 0) {
							instance.setVisibility(View.VISIBLE);
							Context context = instance.getContext();
							Animation ani = AnimationUtils.loadAnimation(context, R.anim.l_kit_enter_popup_menu);
							child.startAnimation(ani);
						} else {
							instance.post(this);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns true only if a popup was open.
	 */
	public static boolean dismiss() {
		return dismiss(null);
	}

	private static boolean dismiss(Runnable callback) {
		if (instance != null) {
			// Kept because instance is cleared long before the exit animation ends.
			final View oldView = instance;
			View child = ((ViewGroup) instance).getChildAt(0);

			Context context = instance.getContext();
			Animation ani = AnimationUtils.loadAnimation(context, R.anim.l_kit_exit_popup_menu);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The item callback runs at the end of the animation, before the view is
					// removed.
					if (callback != null) {
						try {
							callback.run();
						} catch (Exception e) {
							// ignored
						}
					}
					if (oldView != null) {
						final Holder oldHolder = (Holder) oldView.getTag();
						// Removal is posted to run after the animation callback; failures, such as
						// a window already gone, are ignored.
						oldView.post(new Runnable() {
							@Override
							public void run() {
								try {
									oldHolder.activity.getWindowManager().removeView(oldView);
								} catch (Exception e) {
									// ignored
								}
							}
						});
					}
				}
			});
			child.startAnimation(ani);
			// ViewGroup still draws a child with a running animation, so the exit plays, and the
			// child stays hidden afterwards.
			child.setVisibility(View.INVISIBLE);

			Holder holder = (Holder) instance.getTag();
			// The dismiss listener fires at once, before the animation and before any item
			// callback.
			if (holder.onDismiss != null)
				holder.onDismiss.onDismiss();

			// Cleared at once, so isShowing is false and a new open can start during the old
			// popup's exit animation.
			instance = null;
			return true;
		} else
			return false;
	}

	public static boolean isShowing() {
		return instance != null;
	}

	/**
	 * Per-popup data kept in the root view's tag and read back by dismiss.
	 */
	private static class Holder {
		Activity activity;
		OnDismissListener onDismiss;

		Holder(Activity activity, OnDismissListener onDismiss) {
			this.activity = activity;
			this.onDismiss = onDismiss;
		}
	}

	/**
	 * The ListView's choice mode checks rows through Checkable, so this row forwards check state
	 * to its radio button.
	 */
	private static class CheckableItemView extends FrameLayout implements Checkable {
		private RadioButton radioButton;

		public CheckableItemView(Context context) {
			super(context);

			View.inflate(context, R.layout.l_kit_item_icon_text, this);

			radioButton = (RadioButton) findViewById(R.id.radioButton1);
		}

		@Override
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
		}

		@Override
		public boolean isChecked() {
			return radioButton.isChecked();
		}

		@Override
		public void toggle() {
			radioButton.toggle();
		}
	}
}
