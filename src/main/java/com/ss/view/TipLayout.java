/*
 * Shows one full-screen tip overlay at a time, inflated from a layout and added to the activity's
 * window through WindowManager. open checks the per-tip and global do-not-show preferences, closes
 * any current tip, then places each anchor view over the screen rectangle of its source view;
 * dispatchDraw dims the window and cuts holes at the anchors. A static instance holds the overlay,
 * so dismiss, isShowing and getInstance act on the tip opened last. Closing by back key or dismiss
 * records the global opt-out if the checkbox is checked and notifies the close listener.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.ss.utils.U;

public class TipLayout extends RelativeLayout {
	
	/**
	 * Global preference key; when true, open shows no tips at all.
	 */
	private static final String KEY_NEVER_SHOW_TIPS = "TipLayout.neverShowTips";
	
	/**
	 * Static, so the static open, dismiss and isShowing calls share the single visible overlay;
	 * dismiss clears it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static TipLayout instance;
	
	/**
	 * Buffer reused by getScreenRectOf on each call instead of allocating.
	 */
	private static int[] location = new int[2];
	
	private Activity activity;
	/**
	 * Views inside the overlay matched to source views by index; null when the tip has no anchors.
	 */
	private View[] anchors;
	private Checkable neverShowTips;
	private Rect out = new Rect();
	private Paint paint;
	private int tipId;
	private OnTipCloseListener onTipCloseListener;

	public TipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Per-tip key: tip 7 is stored as tipShown_7.
	 */
	private static String getPrefKey(int tipId) {
		return "tipShown_" + tipId;
	}
	
	/**
	 * Opens a tip with no anchors, so only the dimming and the layout's own views appear.
	 */
	public static TipLayout open(Activity activity, int tipId, int tipResId, int neverShowTipsResId, boolean masked) {
		return open(activity, tipId, tipResId, (View[])null, (int[])null, neverShowTipsResId, masked);
	}
	
	public static TipLayout open(Activity activity, int tipId, int tipResId, View sourceView, int anchorId, int neverShowTipsResId, boolean masked) {
		return open(activity, tipId, tipResId, new View[]{sourceView}, new int[]{anchorId}, neverShowTipsResId, masked);
	}
	
    @SuppressLint("InlinedApi")
	public static TipLayout open(Activity activity, int tipId, int tipResId, View[] sourceViews, int[] anchorIds, int neverShowTipsResId, boolean masked) {
    	if(activity == null) {
    		return null;
    	}
    	// Source views and anchor ids must both be null or arrays of equal length; otherwise
    	// nothing opens.
    	if((sourceViews != null && anchorIds == null)
    			|| (sourceViews == null && anchorIds != null)
    			|| (sourceViews != null && anchorIds != null && sourceViews.length != anchorIds.length)) {
			Log.e("TipLayout", "sourceViews.length != anchorIds.length");
    		return null;
    	}

    	// Preference checks run before dismiss, so a suppressed tip leaves any current tip open.
    	if(doNotShowAgain(activity, tipId)) {
    		return null;
    	}
    	
    	if(doNotShowAllAgain(activity)) {
    		return null;
    	}
    	
    	dismiss();
    	
    	// The layout root must be a TipLayout for this cast; Theme_DeviceDefault is applied over
    	// the activity context.
    	instance = (TipLayout)View.inflate(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault), tipResId, null);
    	instance.tipId = tipId;
    	instance.activity = activity;
    	instance.neverShowTips = neverShowTipsResId > 0 ? (Checkable)instance.findViewById(neverShowTipsResId) : null;
    	if(instance.neverShowTips != null) instance.neverShowTips.setChecked(false);
    	
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window pass on; an unmasked tip adds
		// FLAG_NOT_TOUCHABLE so every touch reaches the activity.
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		if (!masked) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}

		// Each copied flag is masked by the activity's own flags, so only bar and layout flags the
		// activity already uses are carried over.
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				params.flags |= (attrs.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				params.flags |= (attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				params.flags |= (attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			params.flags |= (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			params.flags |= (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final int vis = U.resolveTransparentStatusBarFlag();
			if (vis != 0) {
				params.systemUiVisibility |= (attrs.systemUiVisibility & vis);
			}
		}
		
		Rect inset = new Rect();
		// The rect passed to U.getInsets becomes the overlay padding, which the anchor margins
		// below subtract.
		U.getInsets(activity, inset);
		
		instance.setPadding(inset.left, inset.top, inset.right, inset.bottom);

		if(anchorIds != null) {
			instance.anchors = new View[anchorIds.length];
			for(int i = 0; i < anchorIds.length; i++) {
				instance.anchors[i] = instance.findViewById(anchorIds[i]);
				
				// A null source leaves that anchor at its layout position, and dispatchDraw still
				// cuts it out.
				if(sourceViews[i] != null) {
					getScreenRectOf(sourceViews[i], instance.out);
					LayoutParams p = (LayoutParams)instance.anchors[i].getLayoutParams();
					// Margins are measured inside the padding, so it is subtracted: a source at
					// screen y 300 with top padding 48 gets topMargin 252.
					p.leftMargin = instance.out.left - instance.getPaddingLeft();
					p.topMargin = instance.out.top - instance.getPaddingTop();
					p.width = instance.out.width();
					p.height = instance.out.height();
					instance.updateViewLayout(instance.anchors[i], p);
				}
			}
		}
		else {
			instance.anchors = null;
		}

		// A translucent format lets the dimmed area and the holes show the activity underneath.
		params.format = PixelFormat.TRANSLUCENT;

		params.windowAnimations = 0;

		activity.getWindowManager().addView(instance, params);

		return instance;
    }
    
    public static boolean dismiss() {
    	if(instance != null) {
    		// The checkbox sets the global opt-out, not the per-tip one.
    		if(instance.neverShowTips != null && instance.neverShowTips.isChecked()) {
    			setDoNotShowAllAgain(instance.getContext(), true);
    		}
    		
    		// The listener is notified before removal, even if removeView then fails.
    		instance.onClose();
    		
    		try {
	    		instance.activity.getWindowManager().removeView(instance);
	    		instance = null;
	    		return true;
    		}
    		catch(Exception e) {
    			
    		}
    		// Reached only when removeView threw; the reference is still cleared and false is
    		// returned.
    		instance = null;
    	}
    	return false;
    }
    
    public static boolean isShowing() {
    	return instance != null;
    }
    
    public static void setDoNotShowAllAgain(Context context, boolean doNotShowAgainAll) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Clearing removes the key, so reads fall back to false.
    	if(doNotShowAgainAll) editor.putBoolean(KEY_NEVER_SHOW_TIPS, true);
    	else editor.remove(KEY_NEVER_SHOW_TIPS);
    	editor.apply();
    }
    
    public static boolean doNotShowAllAgain(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_NEVER_SHOW_TIPS, false);
    }
    
    public static void setDoNotShowAgain(Context context, int tipId, boolean doNotShowAgain) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	if(doNotShowAgain) editor.putBoolean(getPrefKey(tipId), true);
    	else editor.remove(getPrefKey(tipId));
		editor.apply();
    }
    
    public static boolean doNotShowAgain(Context context, int tipId) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	if(prefs.getBoolean(getPrefKey(tipId), false)) {
    		return true;
    	}
    	return false;
    }
    
    public static TipLayout getInstance() {
    	return instance;
    }
    
    public int getTipId() {
    	return tipId;
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The whole view is filled first; DST_OUT with an opaque paint then clears each anchor
		// rectangle fully, and children draw on top afterwards.
		canvas.drawColor(0xC0000000);

		if(anchors != null && anchors.length > 0) {
			if(paint == null) {
				paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				paint.setColor(0xFF000000);
			}
			for(View anchor : anchors) {
				canvas.drawRect(anchor.getLeft(), anchor.getTop(), anchor.getRight(), anchor.getBottom(), paint);
			}
		}

		super.dispatchDraw(canvas);
	}
	
	public void setOnTipCloseListener(OnTipCloseListener onTipCloseListener) {
		this.onTipCloseListener = onTipCloseListener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down closes the tip and consumes the event.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void onClose() {
		if(onTipCloseListener != null) {
			onTipCloseListener.onClose();
		}
	}

    private static void getScreenRectOf(View v, Rect out) {
    	v.getLocationOnScreen(location);
    	// Screen-space rectangle from the view's on-screen position and current size.
    	out.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }
    
    public interface OnTipCloseListener {
    	
    	public void onClose();
    	
    }

}
