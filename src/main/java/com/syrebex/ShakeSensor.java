/*
 * Detects shakes from accelerometer events and calls the ShakeCallback set through setListener.
 * Samples at least 100 ms apart are compared by how much the sum of the three axes changed per
 * millisecond. Three fast samples, none more than 500 ms after the last fast one, fire the
 * callback, and firings are at least 1000 ms apart. The constructor registers immediately;
 * unregister releases the manager, and register re-reads the sensitivity preference.
 */
package com.syrebex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.syrebex.wikivajeh.App;

/**
 * Shake Sensor implement SensorEventListener so will be able to detect the user
 * movements.
 * 
 */
public final class ShakeSensor implements SensorEventListener {
	/**
	 * Static, so every instance shares the value that the latest register call set.
	 */
	private static int threshold = 300;
	private float lastX = -1.0f;
	private float lastY = -1.0f;
	private float lastZ = -1.0f;
	private long lastSampleTime;
	private long lastShakeTime;
	private long lastTriggerTime;
	private SensorManager sensorManager;
	private int shakeCount = 0;
	private ShakeCallback listener;
	private Context context;

	public ShakeSensor(Context context) {
		this.context = context;
		register();
	}

	public void register() {
		// A higher sensing level lowers the threshold; the default 85 gives 20 × 15 + 300 = 600,
		// and level 100 gives 300.
		threshold = 20 * (100 - App.preferences.getInt("sensingLevel", 85)) + 300;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		boolean supported;

		if (sensorManager == null) {
			throw new UnsupportedOperationException("Sensors not supported");
		}

		supported = false;
		try {
			supported = sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		} catch (Exception e) {
			Toast.makeText(context, "Shaking not supported", Toast.LENGTH_LONG).show();
		}

		// When registration returns false or throws, the listener is removed again; the toast
		// appears only in the throwing case.
		if (!supported) {
			if (sensorManager != null)
				sensorManager.unregisterListener(this);
		}
	}

	public void setListener(ShakeCallback listener) {
		this.listener = listener;
	}

	public void unregister() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			long currentTime = System.currentTimeMillis();
			// Over 500 ms since the last fast sample starts the count again.
			if ((currentTime - lastShakeTime) > 500) {
				shakeCount = 0;
			}

			if (currentTime - lastSampleTime > 100) {

				long timeDifference = (currentTime - lastSampleTime);

				// Speed is the change in the axis sum divided by the elapsed ms and scaled by
				// 10000. For example, a change of 3 over 150 ms gives 200.
				float speed = Math.abs(event.values[0]
						+ event.values[1] + event.values[2] - lastX - lastY
						- lastZ)
						/ timeDifference * 10000;

				if (speed > threshold) {
					shakeCount++;
					if (shakeCount >= 3
							&& currentTime - lastTriggerTime > 1000) {
						lastTriggerTime = currentTime;
						shakeCount = 0;
						if (listener != null) {
							listener.onShake();
						}
					}
					lastShakeTime = currentTime;
				}
				lastSampleTime = currentTime;

				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];

			}
		}
	}

}
