/*
 * Draws a vertical scale of tick marks near the right edge, with a horizontal needle line at the
 * current position and its value as text, and lets the user move that position by vertical drag or
 * the up and down D-pad keys. onDraw maps values linearly from lower to upper onto the padded
 * height, and onTouchEvent inverts that mapping to turn a touch Y back into a value, passing it
 * through getTick before setPosition. touchSlop, downY and moved are set on ACTION_DOWN and read
 * on later MOVE and UP events, so each gesture relies on its DOWN being seen first.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Locale;

public class VTuner extends Tuner {

    private float touchSlop;
    private int downY;
    /**
     * Becomes true once the current gesture counts as a drag; after that, every MOVE or UP updates
     * the position.
     */
    private boolean moved;

    public VTuner(Context context) {
        super(context);
    }

    public VTuner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTuner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        float range = upper - lower;
        // Ticks within a fifth of the height of the needle get enlarged.
        float focusRange = size / 5;
        // Integer arithmetic giving 3 dp in pixels, for example 480 dpi gives 9 px of gap between
        // a tick and its label.
        int densityTextInterval = getResources().getDisplayMetrics().densityDpi * 3 / 160;
        float tickW = needleSize / 8.0f;
        float x = getWidth() - (needleSize / 2);
        // Needle position clamped to the visible range
        float needleCorrectPosition;
        if (position < lower) {
            needleCorrectPosition = lower;
        } else if (position > upper) {
            needleCorrectPosition = upper;
        } else {
            needleCorrectPosition = position;
        }
        // For example, lower 0, upper 100, size 500 and top padding 10 with position 25 give y =
        // 10 + 25 * 500 / 100 = 135.
        float y = getPaddingTop() + (needleCorrectPosition - lower) * size / range;

        paint.setColor(primeColor);
        paint.setTextSize(textSize / 2.0f);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Each tick is counted from lower, so a fractional interval adds up no float error.
        for (int k = 0; lower + k * interval <= upper; k++) {
            float val = lower + k * interval;
            float ncy = getPaddingTop() + (val - lower) / range * size;
            float dh = tickW;
            // The index is val / interval counted from zero, not from lower: even indices get
            // half-length tickW, odd ones tickW / 2.
            if ((int) (val / interval) % 2 == 0) {
                dh = 0;
            } else {
                dh = dh / 2.0f;
            }

            // Ticks close to the needle are drawn wider
            float scale = 1.0f;
            if (ncy > y - focusRange && ncy <= y) {
                // At ncy == y, sin(PI/2) = 1 gives scale 4; at a distance of focusRange,
                // sin(-PI/2) = -1 gives scale 1, so ticks grow smoothly up to the needle's 4 *
                // tickW half-length.
                scale = 1.0f + 3.0f * (1 + (float) Math.sin(-Math.PI * (y - ncy) / focusRange + Math.PI / 2)) / 2.0f;
            } else if (ncy > y && ncy < y + focusRange) {
                scale = 1.0f + 3.0f * (1 + (float) Math.sin(Math.PI * (ncy - y) / focusRange + Math.PI / 2)) / 2.0f;
            }

            canvas.drawLine(x - (tickW - dh) * scale, ncy, x + (tickW - dh) * scale, ncy, paint);
            // The end label is drawn only when the needle is not sitting on that end, where its
            // own value text would overlap.
            if (val == lower && lower != needleCorrectPosition) {
                if (textLower == null)
                    textLower = Integer.toString((int) lower);
                canvas.drawText(textLower, x - (tickW - dh) * scale - densityTextInterval, textSize / 6.0f + ncy, paint);
            }
            if (val == upper && upper != needleCorrectPosition) {
                if (textUpper == null)
                    textUpper = Integer.toString((int) upper);
                canvas.drawText(textUpper, x - (tickW - dh) * scale - densityTextInterval, textSize / 6.0f + ncy, paint);
            }

        }

        paint.setColor(needleColor);
        canvas.drawLine(x - 4.0f * tickW, y, x + 4.0f * tickW, y, paint);

        paint.setColor(primeColor);
        paint.setTextSize(textSize);
        // Whole values print without decimals; any other value prints with two.
        if ((int) needleCorrectPosition == needleCorrectPosition) {
            canvas.drawText(Integer.toString((int) needleCorrectPosition), x - 4.0f * tickW - densityTextInterval, textSize / 3.0f + y, paint);
        } else {
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", needleCorrectPosition), x - 4.0f * tickW - densityTextInterval, textSize / 3.0f + y, paint);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float newPosition;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // When the view is not editable or not clickable, the slop check is skipped, and
                // later events update the position at once.
                moved = !isEditable() || !isClickable();
                downY = (int) event.getY();
                // Only touches within needleSize * 2 of the right edge start a gesture; returning
                // false means no MOVE or UP follows for it.
                return (int) event.getX() >= getWidth() - needleSize * 2;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Vertical travel beyond the touch slop turns the gesture into a drag for its
                // remaining events.
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) moved = true;
                if (moved) {
                    float h = getHeight() - getPaddingTop() - getPaddingBottom();
                    float range = upper - lower;
                    // Inverse of the drawing mapping: with the numbers above, (135 - 10) * 100 /
                    // 500 + 0 = 25.
                    float pos = (event.getY() - getPaddingTop()) * range / h + lower;

                    newPosition = getTick(pos);
                    if (newPosition != position) setPosition(newPosition);
                    setPressed(false);
                } else {
                    // A gesture that never moved past the slop ends as a click on release.
                    if (event.getAction() == MotionEvent.ACTION_UP && isClickable()) {
                        performClick();
                    }

                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only while the view has focus.
        if (isFocused()) {

            switch (event.getKeyCode()) {
                // Up lowers the value, since lower is drawn at the top.
                case KeyEvent.KEYCODE_DPAD_UP:

                    if (position > lower) {
                        float tick = getTick(position);
                        // With interval 5, if getTick returns 10 for position 12, the position
                        // becomes 10; at position 10 with tick 10 it becomes 5.
                        if (tick < position) {
                            setPosition(tick);
                            return true;
                        } else {
                            setPosition(tick - interval);
                            return true;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:

                    // Mirrors the up case, stepping toward upper.
                    if (position < upper) {
                        float tick = getTick(position);
                        if (tick > position) {
                            setPosition(tick);
                            return true;
                        } else {
                            setPosition(tick + interval);
                            return true;
                        }
                    }
                    break;
            }
        }
        // Other keys, and presses at either bound, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
