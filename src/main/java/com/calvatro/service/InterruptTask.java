/*
 * Screen-off action: under the service lock, it interrupts the running poll thread so that
 * PollLoop ends at its next check or sleep. It does nothing when no thread is set.
 */
package com.calvatro.service;

final class InterruptTask implements Runnable {
	final FloatingButtonService service;

	InterruptTask(FloatingButtonService floatingButtonService) {
		service = floatingButtonService;
	}

	public final void run() {
		synchronized (service) {
			if (service.pollThread != null) {
				service.pollThread.interrupt();
			}
		}
	}
}
