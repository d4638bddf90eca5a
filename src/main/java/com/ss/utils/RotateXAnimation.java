package com.ss.utils;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about the X axis, from fromDegrees to toDegrees, around (centerX, centerY), as
 * android.graphics.Camera projects it. The view is pushed back by depthZ: at the end when reverse
 * is true, otherwise at the start.
 */
public class RotateXAnimation extends Animation {
	private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
	private final boolean reverse;
	private final Camera camera = new Camera();
	private float cameraZ = -8;

	public RotateXAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	/**
	 * z is the camera's distance in Camera units (inches, -8 by default), scaled by the screen
	 * density so that dense screens are not seen from too close.
	 */
	public void setCameraLocation(Context context, float z) {
		cameraZ = z * context.getResources().getDisplayMetrics().density;
	}

	protected void rotate(Camera camera, float degrees) {
		camera.rotateX(degrees);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.setLocation(0, 0, cameraZ);
		camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
		rotate(camera, fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
