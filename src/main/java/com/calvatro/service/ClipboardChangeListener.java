/*
 * Handles primary-clip changes on API 11 and later, as the listener that ClipboardMonitor
 * registers. It reads the clip through the monitor's clipboard manager. When the app is not in the
 * foreground, it opens TranslationActivity if auto-translate is on and sends the text to
 * TTSReceiver if auto-TTS is on.
 */
package com.calvatro.service;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;

import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.TTSReceiver;

final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
	final ClipboardMonitor monitor;

	ClipboardChangeListener(ClipboardMonitor cMonitor) {
		monitor = cMonitor;
	}

	public final void onPrimaryClipChanged() {
		CharSequence clipText = monitor.clipboardManager.getText();
		// the clipboard may have been cleared
		if (clipText == null) {
			return;
		}
		String currentClip = clipText.toString();
		// Both flags are read from the monitor on every change, so updates made by
		// PreferenceWatcher take effect without registering the listener again.
		if (monitor.autoTranslate && !App.isForeground()) {
			Intent openBroadcast = new Intent(
					App.instance, TranslationActivity.class);
			openBroadcast
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			App.instance.startActivity(openBroadcast);
		}
		if (monitor.autoTtsEnabled && !App.isForeground()) {
			// send broadcast for word pronunciation
			Intent openBroadcast = new Intent();
			// The explicit component limits the broadcast to TTSReceiver in this package.
			openBroadcast.setComponent(new ComponentName(monitor
					.getPackageName(), TTSReceiver.class.getName()));
			openBroadcast.setAction("TTS_SERVICE");
			openBroadcast.putExtra("WORD_FOR_TTS", currentClip);
			App.instance.sendBroadcast(openBroadcast);
		}
	}
}
