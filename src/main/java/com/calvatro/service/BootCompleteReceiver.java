/*
 * Starts each background service whose preference flag is set once boot has completed:
 * FloatingButtonService for showFloatingButton, ShakeMonitor for isShakeEnabled, and
 * ClipboardMonitor when autoTranslate or autoTTS is set. Every flag defaults to false, so a
 * missing preference starts nothing. Any other action is only logged.
 */
package com.calvatro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrebex.ShakeMonitor;
import com.syrebex.wikivajeh.App;

/**
 * Listens to boot completion event, so it can start auto start 
 * services when the device is booted. 
 *
 */

public class BootCompleteReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			if (App.preferences.getBoolean("showFloatingButton", false)) {
				Intent serviceIntent = new Intent(context, FloatingButtonService.class);
				context.startService(serviceIntent);
			}
			if (App.preferences.getBoolean("isShakeEnabled", false)) {
				Intent serviceIntent = new Intent(context, ShakeMonitor.class);
				context.startService(serviceIntent);
			}
			// One ClipboardMonitor serves both features, because its onCreate reads both flags
			// itself and reacts to whichever is on.
			if (App.preferences.getBoolean("autoTranslate", false) 
					|| App.preferences.getBoolean("autoTTS", false)) {
				Intent serviceIntent = new Intent(context, ClipboardMonitor.class);
				context.startService(serviceIntent);
			}
		} else {
			Log.e("CalvaTro", "Recieved unexpected intent " + intent.toString());
		}
		
	}

}
