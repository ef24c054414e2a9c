package com.syrebex.wikivajeh;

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
		// The crashed thread may have no looper, and a crashed main thread no longer runs its loop,
		// so the toast is shown from a thread of its own.
		new Thread(new CrashToastRunnable(e.getMessage())).start();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		System.exit(2);
	}
}
