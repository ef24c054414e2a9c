/*
 * Drives ShakeMonitor with simulated accelerometer events and counts the translation screens it
 * opens. Before each test, statics are reset, the monitor is marked ready and the app is put in
 * the background. One accelerometer is then registered with the shadow sensor manager, so the
 * service's listener receives the events sent here. The shake settings are committed to
 * preferences before each service is built.
 */
package com.syrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.calvatro.service.TranslationActivity;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shaking the device: the accelerometer's moves, the threshold and the translation window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeTest {
	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
		ShakeMonitor.shakeReady = true;
		App.setForeground(false);
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Moves the device back and forth by the given amount, 120 ms a move. */
	private void shake(int moves, float amount) throws InterruptedException {
		for (int i = 0; i < moves; i++) {
			// The sign flips on each move: an amount of 10 gives x = 10, -10, 10, and so on, with
			// gravity 9.8 on z. An amount of 0 gives a still reading.
			float x = (i & 1) == 0 ? amount : -amount;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).build());
			// The sleep is real, so any timing the monitor takes from the system clock sees 120 ms
			// between moves.
			Thread.sleep(120);
		}
	}

	private int translationsOpened() {
		int opened = 0;
		android.content.Intent started;
		// Drains the application's queue of started activities, so each call counts only what was
		// started since the previous call. Activities of other classes are consumed but not
		// counted.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (TranslationActivity.class.getName().equals(started.getComponent().getClassName()))
				opened++;
		return opened;
	}

	@Test
	public void threeStrongMovesVibrateAndOpenTheTranslationOnce() throws Exception {
		App.preferences.edit().putBoolean("isShakeEnabled", true).putInt("sensingLevel", 85).commit();
		ServiceController<ShakeMonitor> monitor = Robolectric.buildService(ShakeMonitor.class).create().startCommand(0, 1);
		shake(1, 0);
		shake(2, 10);
		// One still reading and two strong moves are not yet enough to open the window.
		assertEquals(0, translationsOpened());
		shake(2, 10);
		// After two more strong moves, exactly one translation window opens and the vibrator is
		// running.
		assertEquals(1, translationsOpened());
		assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Three more strong moves straight after the first shake open nothing.
		shake(3, 10);
		assertEquals(0, translationsOpened());
		monitor.destroy();
		// Destroying the service must remove its sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void theSensitivitySettingMovesTheThreshold() throws Exception {
		App.preferences.edit().putBoolean("isShakeEnabled", true).putInt("sensingLevel", 0).commit();
		ServiceController<ShakeMonitor> monitor = Robolectric.buildService(ShakeMonitor.class).create();
		// At level 0, six moves of 6 open nothing, while at level 100 the same moves open one
		// window. A higher level therefore lowers the threshold a shake must pass.
		shake(6, 6);
		assertEquals(0, translationsOpened());
		monitor.destroy();
		App.preferences.edit().putInt("sensingLevel", 100).commit();
		monitor = Robolectric.buildService(ShakeMonitor.class).create();
		shake(6, 6);
		assertEquals(1, translationsOpened());
		monitor.destroy();
	}
}
