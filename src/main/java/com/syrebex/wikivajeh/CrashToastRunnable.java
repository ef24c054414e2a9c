package com.syrebex.wikivajeh;

import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the crash message on a thread of its own, whose looper keeps the toast running.
 */
final class CrashToastRunnable implements Runnable {
	final String message;

	CrashToastRunnable(String message) {
		this.message = message;
	}

	public final void run() {
		// A toast needs a looper on its thread. loop() does not return here, so this thread stays
		// alive.
		Looper.prepare();
		Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
