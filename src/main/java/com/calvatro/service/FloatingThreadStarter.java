package com.calvatro.service;

/**
 * Starts the thread that periodically refreshes the floating button.
 * 
 */
final class FloatingThreadStarter implements Runnable {
	final FloatingButtonService service;

	FloatingThreadStarter(FloatingButtonService fbService) {
		service = fbService;
	}

	public final void run() {
		// Locks the service, as refreshFloatingButton and InterruptTask do.
		synchronized (service) {
			// A thread that is still set was started already; only a new one is started.
			if (service.pollThread == null) {
				service.pollThread = new Thread(new PollLoop(this));
				service.pollThread.start();
			}
		}
	}
}
