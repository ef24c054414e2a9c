/*
 * Watches the clipboard in the background while auto-translate or auto-TTS is enabled. onCreate
 * reads both flags and picks a mechanism by API level: below 11 it starts a ClipboardPollTask
 * thread, and from 11 on it registers a ClipboardChangeListener. Both helpers read this service's
 * package-private fields directly. PreferenceWatcher keeps the flags current and stops the service
 * once both are off, and onDestroy undoes whichever mechanism the API level selects.
 */
package com.calvatro.service;

import android.app.Service;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.ClipboardManager;

import com.syrebex.wikivajeh.App;

/**
 * Monitors the clipboard service during the background for new contents and shows the
 * translation or speech pronunciation.
 *
 */

public class ClipboardMonitor extends Service {
	
	private Handler handler = new Handler();
	/**
	 * Last clip text seen by the poll task. Null means nothing has been seen yet, so the first
	 * non-empty clip counts as a change.
	 */
	String lastText = null;
	boolean autoTranslate;
	boolean autoTtsEnabled;
	/**
	 * The text-only clipboard type. Its hasText and getText are what both helpers use to read the
	 * clip.
	 */
	ClipboardManager clipboardManager;
	
	private Object clipListener;
	private Thread pollThread;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = 
		new PreferenceWatcher(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed. onCreate then
		// reads the preferences again.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		autoTranslate = App.preferences.getBoolean("autoTranslate", false);
		autoTtsEnabled = App.preferences.getBoolean("autoTTS", false);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// With both flags off, nothing is registered or started, and the service stays idle.
		if (autoTranslate || autoTtsEnabled) {
			App.preferences.registerOnSharedPreferenceChangeListener(prefListener);
			if (Build.VERSION.SDK_INT < 11) {
				if (clipboardManager.hasText()) {
					// Seeding lastText with the current clip keeps text already on the clipboard
					// at start from triggering a translation or speech.
					lastText = clipboardManager.getText().toString();
				}
				pollThread = new Thread(new ClipboardPollTask(this));
				pollThread.start();
			} else { // for devices with APIs> 10
				android.content.ClipboardManager systemService = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
				clipListener = new ClipboardChangeListener(this);
				systemService.addPrimaryClipChangedListener((OnPrimaryClipChangedListener) clipListener);
			}
		}
	}

	@Override
	public void onDestroy() {
		// unregister listener
		App.preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
		if (Build.VERSION.SDK_INT < 11) {
			// The thread exists only if onCreate found a flag on, so it may be null here.
			if (pollThread != null)
				pollThread.interrupt();   // kill thread
		} else { // for devices with APIs> 10
			android.content.ClipboardManager systemService = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			systemService.removePrimaryClipChangedListener((OnPrimaryClipChangedListener) clipListener);
		}
	}
}
