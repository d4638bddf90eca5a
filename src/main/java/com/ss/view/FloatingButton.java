/*
 * An ImageView button with a shared selector background tinted by MULTIPLY. The tint color comes
 * from a "color" XML attribute or from setButtonColor. When the button gains focus it grows to
 * 110% around its center; when it loses focus it animates back to normal size.
 */
package com.ss.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class FloatingButton extends ImageView implements OnFocusChangeListener {
    private int btnColor= Color.GRAY;
    
    public FloatingButton(Context context) {
        super(context);
        init(null);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
    	Drawable d= getContext().getResources().getDrawable(R.drawable.l_kit_bg_selector_floating_button);
        // mutate() gives this view its own drawable state, so the color filter does not tint other
        // users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        	setBackgroundDrawable(d.mutate());
        else
        	setBackground(d.mutate());
    	
		if (attrs != null) {
			int attrCount= attrs.getAttributeCount();
			for(int i=0; i<attrCount; ++i) {
				String attribute= attrs.getAttributeName(i);
				// Only the attribute name is matched, in any namespace; the first match wins.
				if (attribute.equals("color")) {
					String s = attrs.getAttributeValue(i);
					// A value of the form "@<number>" is read as a decimal resource id. Any other
					// value goes to Color.parseColor, which throws IllegalArgumentException for
					// text it cannot parse.
					if (s.startsWith("@")) {
						Resources res = getContext().getResources();
						btnColor= res.getColor(Integer.parseInt(s.substring(1)));
					} else {
						btnColor= Color.parseColor(s);
					}
					break;
				}
			}
		}    	
		setButtonColor(btnColor);
		setOnFocusChangeListener(this);
    }
    
    public void setButtonColor(int color) {
    	btnColor= color;
    	updateButtonColor();
    }
 
    private void updateButtonColor() {
    	getBackground().setColorFilter(btnColor, PorterDuff.Mode.MULTIPLY);		
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
		// The filter is applied again when the view attaches, so the tint is in place once the
		// button is shown.
		updateButtonColor();
    }
    
    public void onFocusChange(View v, boolean hasFocus) {
		// fillAfter keeps the 1.1 scale while focused. The shrink animation has no fillAfter, so
		// the view settles at normal size. Any focus loss runs the shrink.
		if (v == this && hasFocus) {
	    	ScaleAnimation ani= new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, getWidth() / 2.0f, getHeight() / 2.0f);
			ani.setFillAfter(true);
	    	ani.setDuration(150); 
	    	startAnimation(ani);				
		} else {
	    	ScaleAnimation ani= new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, getWidth() / 2.0f, getHeight() / 2.0f);
	    	ani.setDuration(150); 
	    	startAnimation(ani);				
		}
	}
}
