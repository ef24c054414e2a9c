package com.syrebex.wikivajeh;

import android.widget.Toast;

/**
 * Shows the crash message, waits 3 s so the toast can be seen, then exits with code 2.
 */
final class ToastCrashHandler implements Thread.UncaughtExceptionHandler {
final App app;

ToastCrashHandler(App app) {
	this.app = app;
}
	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		// The literal 1 is Toast.LENGTH_LONG.
		Toast.makeText(App.instance,e.getMessage(),1).show();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		System.exit(2);
	}
}
