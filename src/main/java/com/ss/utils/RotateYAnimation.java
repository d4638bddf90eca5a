package com.ss.utils;

import android.graphics.Camera;

/**
 * RotateXAnimation about the Y axis: the same arguments, the view turns left or right.
 */
public class RotateYAnimation extends RotateXAnimation {
	public RotateYAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
	}

	@Override
	protected void rotate(Camera camera, float degrees) {
		camera.rotateY(degrees);
	}
}
