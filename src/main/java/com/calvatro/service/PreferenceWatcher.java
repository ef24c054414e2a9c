/*
 * Keeps ClipboardMonitor's flags in step with the autoTranslate and autoTTS preferences. After any
 * key change, including unrelated keys, it stops the monitor if both flags are off.
 */
package com.calvatro.service;

import android.content.SharedPreferences;

final class PreferenceWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
	final ClipboardMonitor monitor;

	PreferenceWatcher(ClipboardMonitor cMonitor) {
		monitor = cMonitor;
	}

	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if ("autoTranslate".equals(key)) {
			monitor.autoTranslate = sharedPreferences.getBoolean(
					"autoTranslate", false);
		}
		if ("autoTTS".equals(key)) {
			monitor.autoTtsEnabled = sharedPreferences.getBoolean("autoTTS",
					false);
		}
		if (!monitor.autoTranslate && !monitor.autoTtsEnabled) {
			System.out.println("service stopped");
			monitor.stopSelf();
		}
	}
}
