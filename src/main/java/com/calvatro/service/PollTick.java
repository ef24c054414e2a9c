/*
 * Runs on the main thread through the service handler and refreshes the floating button once.
 */
package com.calvatro.service;

final class PollTick implements Runnable {
	final PollLoop loop;

	PollTick(PollLoop pollLoop) {
		loop = pollLoop;
	}

	public final void run() {
		loop.starter.service.refreshFloatingButton();
	}
}
