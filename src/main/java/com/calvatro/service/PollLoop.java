/*
 * Body of the floating-button poll thread. Every 8 seconds it posts a PollTick to the main
 * handler, until pollThread is cleared or interrupted. On exit it clears pollThread under the
 * service lock, so FloatingThreadStarter can start a new thread.
 */
package com.calvatro.service;

final class PollLoop implements Runnable {
	final FloatingThreadStarter starter;

	PollLoop(FloatingThreadStarter threadStarter) {
		starter = threadStarter;
	}

	public final void run() {
		while (true) {
			synchronized (starter.service) {
				if (starter.service.pollThread == null
						|| starter.service.pollThread.isInterrupted())
					break;
			}
			try {
				Thread.sleep(8000);
			} catch (InterruptedException e) {
				break;
			}
			starter.service.handler.post(new PollTick(this));
		}
		synchronized (starter.service) {
			starter.service.pollThread = null;
		}
	}
}
