/*
 * Shows one menu overlay at a time as a separate full-screen translucent window above an activity.
 * It dims everything except a source rectangle and places its first child around that rectangle.
 * open inflates the layout, whose root must be this class, and keeps it in a static instance. It
 * adds the view to the activity's WindowManager and keeps it invisible until onSizeChanged posts a
 * step that shows it and lays out the child. dismiss, a tap on the root itself or the back key
 * tell the close listener and remove the window.
 */
package com.ss.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ss.utils.U;

public class MenuLayout extends RelativeLayout{
    /**
     * The only open menu; open replaces it and dismiss clears it.
     */
    private static MenuLayout instance;

    private Activity activity;
    private View source;
    private OnMenuCloseListener onMenuCloseListener;
    private boolean btnInScreen = true;
    private Rect rect;
    private Rect rectCustom;
    private Paint paint;
    private int btnSize;
    private int btnPadding;

    private static int statusHeight;
    private static int[] location = new int[2];

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MenuLayout open(Activity activity, View src, int menuResId, int btnSize, int btnPaddingPixels, boolean buttonInScreen) {
        // A menu that is already showing is closed, and its listener told, before the new one is
        // built.
        dismiss();

        if (activity == null) return null;

        statusHeight = getStatusBarHeight(activity);
        // The cast requires the resource's root element to be this class.
        instance = (MenuLayout) View.inflate(activity, menuResId, null);
        instance.activity = activity;
        instance.source = src;
        instance.btnSize = btnSize;
        instance.btnPadding = btnPaddingPixels;
        instance.btnInScreen = buttonInScreen;

        instance.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks that reach the root itself come from the dimmed area outside the
                // children, so they close the menu.
                if (v == instance) dismiss();
            }

        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Each masked copy takes a bit only if the activity's window has it, so the overlay lays
        // out against the same system bars as the activity.
        params.flags |= attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                params.flags |= attrs.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                params.flags |= attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                params.flags |= attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }
            params.flags |= attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            params.flags |= attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int flag = U.resolveTransparentStatusBarFlag();
            if (flag != 0) {
                // Only the activity's own bits of the resolved flag are copied; a result of 0
                // copies nothing.
                params.systemUiVisibility |= attrs.systemUiVisibility & flag;
            }
        }
        // A translucent format lets the activity show through the dimmed and empty areas; window
        // animations are turned off.
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        activity.getWindowManager().addView(instance, params);
        // Kept hidden until onSizeChanged has a real size and the child has been placed.
        instance.setVisibility(View.INVISIBLE);

        return instance;
    }

    public static boolean dismiss() {
        if (instance != null) {
            // The listener runs before removal; if removal throws, the instance is still cleared
            // and false is returned.
            instance.onClose();
            try {
                instance.activity.getWindowManager().removeView(instance);
                instance = null;
                return true;
            } catch (Exception e) {}
        }
        instance = null;
        return false;
    }

    public static boolean isShowing() {
        return instance != null;
    }

    public static MenuLayout getInstance() {
        return instance;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses close the menu and are consumed; key releases fall through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        } else return super.dispatchKeyEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rect != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setColor(0x80000000);
            }
            // Four rectangles cover the areas above, below, left and right of the source rect,
            // leaving it undimmed; the children are drawn afterwards, on top.
            canvas.drawRect(0, 0, getWidth(), rect.top, paint);
            canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
            canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, paint);
        }
        super.dispatchDraw(canvas);
    }

    public void setCustomSourceRect(Rect rect) {
        // Used instead of the source view's screen bounds from the next placement on, which
        // happens on a size change or a call to updateSourceArea.
        rectCustom = rect;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Posted, so the new size is in place before the overlay is shown and the margins are
        // computed from getWidth and getHeight.
        if (newWidth > 0 && newHeight > 0) post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                onSourceAreaUpdated();
            }

        });
    }

    private void onSourceAreaUpdated() {
        rect = rectCustom != null ? rectCustom : getScreenRectOf(source);
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        // With the button kept on screen, margins may reach at most pad pixels past the edges.
        // Otherwise pad is MIN_VALUE, whose negation stays MIN_VALUE, and statusHeight - pad wraps
        // to a large negative number, so the max calls keep the rect-based values.
        int pad = btnInScreen ? btnPadding : Integer.MIN_VALUE;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        // Each margin puts the child half a button beyond the source rect: left 100 with btnSize
        // 40 gives 80, while left 2 with pad 8 is held at -8.
        params.leftMargin = Math.max(-pad, rect.left - btnSize / 2);
        params.topMargin = Math.max(statusHeight - pad, rect.top - btnSize / 2);
        params.rightMargin = Math.max(-pad, getWidth() - rect.right - btnSize / 2);
        params.bottomMargin = Math.max(-pad, getHeight() - rect.bottom - btnSize / 2);
        // Where system bars overlap the content, the child also stays within their insets, again
        // allowing pad pixels of overlap.
        if (btnInScreen && U.hasOverlappedSystemUi(activity)) {
            Rect insets = new Rect();
            U.getInsets(activity, insets);
            params.leftMargin = Math.max(params.leftMargin, insets.left - pad);
            params.topMargin = Math.max(params.topMargin, insets.top - pad);
            params.rightMargin = Math.max(params.rightMargin, insets.right - pad);
            params.bottomMargin = Math.max(params.bottomMargin, insets.bottom - pad);
        }
        updateViewLayout(getChildAt(0), params);
    }

    public View getSource() {
        return source;
    }

    public void updateSourceArea() {
        onSourceAreaUpdated();
    }

    public void setOnMenuCloseListener(OnMenuCloseListener onMenuCloseListener) {
        this.onMenuCloseListener = onMenuCloseListener;
    }

    private void onClose() {
        if (onMenuCloseListener != null) onMenuCloseListener.onClose(source);
    }

    private static int getStatusBarHeight(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // A fullscreen window has no status bar to avoid, so the top clamp uses 0.
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) return 0;
        // Looks up the platform's status bar dimension by name and gives 0 if it is missing.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static Rect getScreenRectOf(View view) {
        // Overwrites the shared location array; the result is a new Rect in screen pixels.
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public interface OnMenuCloseListener {
        public void onClose(View src);
    }

}
