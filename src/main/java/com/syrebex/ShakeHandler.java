/*
 * Reacts to shakes reported while the app is in the background. It claims the shakeReady flag it
 * shares with ShakeMonitor, vibrates briefly, and opens TranslationActivity in a new task when
 * shaking is enabled in preferences.
 */
package com.syrebex;

import android.content.Intent;
import android.os.Vibrator;

import com.syrebex.wikivajeh.App;
import com.calvatro.service.TranslationActivity;

final class ShakeHandler implements ShakeCallback {
	// The owning service.
	final ShakeMonitor monitor;

	// Used to vibrate the device.
	private final Vibrator vibrator;

	ShakeHandler(ShakeMonitor sm, Vibrator v) {
		monitor = sm;
		vibrator = v;
	}

	/**
	 * Called when the user shakes the device.
	 */
	@Override
	public final void onShake() {

		if (App.isForeground())
			return;

		// Testing and clearing shakeReady under the App.instance lock lets only one of several
		// quick shakes get past.
		synchronized (App.instance) {
			if (!ShakeMonitor.shakeReady)
				return;

			ShakeMonitor.shakeReady = false;
		}

		vibrator.vibrate(SHAKE_VIBRATE_TIME);

		if (App.preferences.getBoolean("isShakeEnabled", false)) {
			Intent i = new Intent(App.instance, TranslationActivity.class);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			App.instance.startActivity(i);

			// Re-arms the flag once the activity has been launched.
			synchronized (App.instance) {
				ShakeMonitor.shakeReady = true;
			}
		}
	}

	/* Magic constants */
	private static final long SHAKE_VIBRATE_TIME = 100;
}
