/*
 * Reads the accelerometer to report three events to one callback: the screen held face down, the
 * screen held face up, and a shake. onCreate must run before startDetection, and the callback is
 * kept only when an accelerometer exists, so without one nothing is reported. startDetection
 * registers a lazily built listener, reused after stopDetection. The listener smooths readings
 * into a gravity estimate for orientation and compares raw readings against it for shakes. All
 * timing state lives in the detector's fields.
 */
package com.ss.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GeoSensorEventDetector {

	public static final int EVENT_SCREEN_DOWN = 1;
	public static final int EVENT_SCREEN_UP = 2;
	public static final int EVENT_SHAKE = 3;

	public static final float SHAKE_SENSITIVITY_HIGH = 4.0f;
	public static final float SHAKE_SENSITIVITY_NORMAL = 7.0f;
	public static final float SHAKE_SENSITIVITY_LOW = 11.0f;

	public interface GeoSensorEventListener {

		public void onGeoSensorEvent(int event);
	}

	private SensorManager sensorManager;
	private SensorEventListener sensorEventListener;
	private Sensor aSensor;

	private GeoSensorEventListener callback;

	public void onCreate(Context context, GeoSensorEventListener callback) {

		// Long.MAX_VALUE - timeThreshold is a sentinel: adding timeThreshold cannot overflow and
		// never drops below now. No orientation event fires until the device first leaves that
		// pose and the timer is reset to 0.
		timeDown = timeUp = Long.MAX_VALUE - timeThreshold;

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (sensorManager != null && aSensor != null) {

			this.callback = callback;
		}
	}

	private int directionThreshold = 80;	// 0에서 +-80까지는 테이블에 놓인 것으로 판단한다.
	private int shakeCountThreshold = 3;
	private float shakeThreshold = SHAKE_SENSITIVITY_NORMAL;

	private long timeThreshold = 200;	// 0에서 timeThreshold 밀리초 내로는 상하가 바뀌지 않는 것으로 본다.
	private long shakeTimeOut = 300;

	private int shakeCount;
	private long ignoreShakeUntil;
	private long ignoreDirectionUntil;
	private long shakeBegin;
	private long timeDown;
	private long timeUp;

	/**
	 * @param shakeSensitivity		Set a value in the range of over 4. Use {@link #SHAKE_SENSITIVITY_HIGH}, {@link #SHAKE_SENSITIVITY_NORMAL} or {@link #SHAKE_SENSITIVITY_LOW}..
	 */
	@SuppressWarnings("unused")
	public void setShakeSansitivity(float shakeSensitivity) {

		this.shakeThreshold = shakeSensitivity;
	}

	public void startDetection() {

		startDetection(0);
	}

	public void startDetection(long ignoreEventForMillisec) {

		// Clearing shakeBegin makes a count left over from a previous run expire on the next
		// spike.
		shakeBegin = 0;
		// This delay mutes only orientation events; shakes are gated by ignoreShakeUntil.
		ignoreDirectionUntil = System.currentTimeMillis() + ignoreEventForMillisec;

		if (sensorManager != null && aSensor != null) {

			if (sensorEventListener == null) {

				sensorEventListener = new SensorEventListener() {

					private float[] gravity = new float[3];
					private float[] accel;

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}

					@Override
					public void onSensorChanged(SensorEvent event) {

						if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

							// Low-pass filter: each sample moves gravity 20% toward the reading,
							// from the first reading on, so a still device shows no shake. After a
							// turn it covers about 83% of the change in 8 samples.
							float alpha = 0.8f;
							if (accel == null) System.arraycopy(event.values, 0, gravity, 0, 3);
							gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
							gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
							gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

							accel = event.values;
						}

						if (accel != null) {

							// Values are scaled by 100. So directionThreshold 80 means under 0.8
							// m/s² on x and y, and z beyond ±900 means more than 9 m/s² along the
							// screen axis.
							final int x = Math.abs((int) (gravity[0] * 100)); 
							final int y = Math.abs((int) (gravity[1] * 100)); 
							final int z = (int) (gravity[2] * 100); 

							final long now = System.currentTimeMillis();

							// 위아래 방향 인식
							if (x < directionThreshold && y < directionThreshold && z < -900) {

								// A pose must hold for more than timeThreshold ms. The first
								// reading stamps the timer and a later one fires at most once.
								// Resetting to the sentinel stops repeats until the device turns
								// away.
								if (timeDown == 0) {

									timeDown = now;

								} else if (timeDown + timeThreshold < now) {

									// EVENT_SCREEN_IS_DOWN
									if (callback != null && now > ignoreDirectionUntil) {

										callback.onGeoSensorEvent(EVENT_SCREEN_DOWN);
									}

									timeDown = Long.MAX_VALUE - timeThreshold;
								}

								timeUp = 0;

							} else if (x < directionThreshold && y < directionThreshold && z > 900) {

								if (timeUp == 0) {

									timeUp = now;

								} else if (timeUp + timeThreshold < now) {

									// EVENT_SCREEN_IS_UP
									if (callback != null && now > ignoreDirectionUntil) {

										callback.onGeoSensorEvent(EVENT_SCREEN_UP);
									}

									timeUp = Long.MAX_VALUE - timeThreshold;
								}

								timeDown = 0;

							} else {

								timeDown = timeUp = 0;

							}

							// 흔듦 인식
							if (now > ignoreShakeUntil) {

								// Shake strength is the largest per-axis gap, in m/s², between the
								// raw reading and the smoothed gravity, so a higher shakeThreshold
								// means less sensitive.
								float max = Math.max(Math.max(
										Math.abs(accel[0] - gravity[0]), Math
										.abs(accel[1] - gravity[1])), Math
										.abs(accel[2] - gravity[2]));

								if (max > shakeThreshold) {

									// Three spikes within shakeTimeOut of the first fire
									// EVENT_SHAKE: spikes at 0, 100 and 250 ms fire. A spike at
									// 400 ms after one at 0 clears the count instead of starting a
									// new run, and quiet readings never reset it.
									if (shakeCount == 0) {

										shakeCount = 1;
										shakeBegin = now;

									} else if (shakeBegin + shakeTimeOut > now) {

										if (++shakeCount >= shakeCountThreshold) {

											if (callback != null) {

												callback.onGeoSensorEvent(EVENT_SHAKE);
											}

											ignoreShakeUntil = now + 1000;		// 적어도 1초 내로 또 쉐이프를 인식하지 않는다.

											shakeCount = 0;
											shakeBegin = 0;
										}

									} else {

										shakeCount = 0;
										shakeBegin = 0;
									}
								}
							}
						}
					}
				};
			}

			sensorManager.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}


	public void stopDetection() {

		if (sensorManager != null && aSensor != null) {

			// The listener is kept so the next startDetection reuses it.
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * All three events depend on an accelerometer; any other code returns false.
	 */
	@SuppressWarnings("unused")
	public static boolean isDetectable(Context context, int detectionCode) {

		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		boolean detectable = false;

		switch (detectionCode) {
		case EVENT_SCREEN_DOWN:
		case EVENT_SCREEN_UP:
		case EVENT_SHAKE:

			if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {

				detectable = true;
			}

		}

		return detectable;
	}
}
