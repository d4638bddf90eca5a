/*
 * Shows one image at a time in two stacked ImageViews and switches between them with the parent
 * layout's transitions. Each setter stores the drawable and scale type in fields and then calls
 * switchToTheNext. onGetIn gives the incoming child the stored drawable and scale type. onGetOut
 * clears the outgoing child, and onReset clears both children.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimateImageView extends AnimateFrameLayout {
	private ImageView	image1, image2;
	private Drawable	image;
	private ImageView.ScaleType	scaleType;
	
	public AnimateImageView(Context context) {
		super(context);
		onCreate();
	}

	public AnimateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate();
	}

	public AnimateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}

	@SuppressLint("NewApi")
	private void onCreate() {
		// The container must hold exactly these two ImageViews, because onGetIn and onGetOut cast
		// every child they receive to ImageView.
		removeAllViews();
		image1 = new ImageView(getContext());
		image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image1);
		image2 = new ImageView(getContext());
		image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image2);
	}
	
	public void setImageDrawable(Drawable d, ImageView.ScaleType scaleType) {		
		// Uses the parent's RANDOM animation type when the caller does not pick one.
		setImageDrawable(d, scaleType, RANDOM);
	}

	public void setImageDrawable(Drawable d, ImageView.ScaleType scaleType, int animationType) {		
		// The fields are set before the switch, because onGetIn reads image and scaleType rather
		// than these arguments.
		image = d;
		this.scaleType = scaleType;
		switchToTheNext(animationType);
	}

	public void setImageBitmap(Bitmap bm, ImageView.ScaleType scaleType) {
		// A null bitmap becomes a null drawable, so the incoming child shows nothing.
		if (bm != null)
			setImageDrawable(new BitmapDrawable(getContext().getResources(), bm), scaleType);
		else
			setImageDrawable(null, scaleType);
	}

	public void setImageBitmap(Bitmap bm, ImageView.ScaleType scaleType, int animationType) {
		if (bm != null)
			setImageDrawable(new BitmapDrawable(getContext().getResources(), bm), scaleType, animationType);
		else
			setImageDrawable(null, scaleType, animationType);
	}

	public Drawable getDrawable() {
		return image;
	}
	
	@Override
	protected void onGetIn(View child) {
		super.onGetIn(child);
		((ImageView)child).setImageDrawable(image);
		((ImageView)child).setScaleType(scaleType);
	}

	@Override
	protected void onGetOut(View child) {
		super.onGetOut(child);
		((ImageView)child).setImageDrawable(null);
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		// The null checks let onReset run while image1 or image2 has not been assigned yet.
		if (image1 != null)
			image1.setImageDrawable(null);
		if (image2 != null)
			image2.setImageDrawable(null);
	}
}
