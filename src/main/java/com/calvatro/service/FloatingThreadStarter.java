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
			if (service.pollThread == null) {
				service.pollThread = new Thread(new PollLoop(this));
			}
			// Thread.start throws if the thread was started already.
			service.pollThread.start();
		}
	}
}
