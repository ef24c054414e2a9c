/*
 * Polls the clipboard every 3 seconds on its own thread, for API levels below 11. Only text that
 * differs from monitor.lastText triggers anything. That text is then stored in lastText and
 * handled like ClipboardChangeListener handles a change. The loop ends when the thread is
 * interrupted.
 */
package com.calvatro.service;

import android.content.ComponentName;
import android.content.Intent;

import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.TTSReceiver;

final class ClipboardPollTask implements Runnable {
	final ClipboardMonitor monitor;

	ClipboardPollTask(ClipboardMonitor cMonitor) {
		monitor = cMonitor;
	}

	public final void run() {
		while (!Thread.interrupted()) {
			if (monitor.clipboardManager.hasText()) {
				String currentClip = monitor.clipboardManager.getText()
						.toString();
				// With lastText still null, equals returns false, so the first clip read is
				// treated as new.
				if (!currentClip.equals(monitor.lastText)) {
					monitor.lastText = currentClip;
					if (monitor.autoTranslate && !App.isForeground()) {
						Intent openBroadcast = new Intent(
								App.instance, TranslationActivity.class);
						openBroadcast.addFlags(
								Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						App.instance.startActivity(openBroadcast);
					}
					if (monitor.autoTtsEnabled && !App.isForeground()) {
						// send broadcast for word pronunciation
						Intent openBroadcast = new Intent();
						openBroadcast.setComponent(new ComponentName(monitor
								.getPackageName(), TTSReceiver.class.getName()));
						openBroadcast.setAction("TTS_SERVICE");
						openBroadcast.putExtra("WORD_FOR_TTS", currentClip);
						App.instance.sendBroadcast(openBroadcast);
					}
				}
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
