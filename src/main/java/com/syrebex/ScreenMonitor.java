/*
 * Tracks whether the screen is on and when it last turned on or off, in static fields shared with
 * ScreenReceiver, which updates them and runs the optional callbacks. register reads the current
 * state from PowerManager and registers the receiver on App.instance only once. Further calls do
 * nothing until unregister clears the receiver.
 */
package com.syrebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.syrebex.wikivajeh.App;

public final class ScreenMonitor
{
	public static Runnable onScreenOn;
	public static Runnable onScreenOff;
	public static long lastScreenOnTime;
	public static long lastScreenOffTime;
	public static boolean screenOn;

	private static BroadcastReceiver receiver = null;

	public static void register()
	{
		if (receiver == null)
		{
			screenOn = ((PowerManager) App.instance.getSystemService(Context.POWER_SERVICE)).isScreenOn();
			// Seeds both timestamps: the current state's time is now, and the other is 5 seconds
			// earlier, so both are set and ordered before the first broadcast arrives.
			if (screenOn)
				lastScreenOffTime = (ScreenMonitor.lastScreenOnTime = System.currentTimeMillis()) - 5000;
			else
				ScreenMonitor.lastScreenOnTime = (lastScreenOffTime = System.currentTimeMillis()) - 5000;
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			receiver = new ScreenReceiver();
			App.instance.registerReceiver(receiver, filter);
		}
	}

	public static void unregister()
	{
		if (receiver != null)
			if (Build.VERSION.SDK_INT >= 7)
				try { App.instance.unregisterReceiver(receiver); receiver = null; }
				catch (final IllegalArgumentException ignored) { receiver = null; }
			else
			{
				App.instance.unregisterReceiver(receiver);
				receiver = null;
			}
	}
}
