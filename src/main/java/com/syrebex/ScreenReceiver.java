/*
 * Handles the screen on and off broadcasts registered by ScreenMonitor.register. It updates
 * screenOn and the matching timestamp before running the optional callback, so callbacks see the
 * new state; other actions are ignored.
 */
package com.syrebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON))
		{
			ScreenMonitor.screenOn = true;
			ScreenMonitor.lastScreenOnTime = System.currentTimeMillis();
			if (ScreenMonitor.onScreenOn != null)
				ScreenMonitor.onScreenOn.run();
		}
		else
			if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				ScreenMonitor.screenOn = false;
				ScreenMonitor.lastScreenOffTime = System.currentTimeMillis();
				if (ScreenMonitor.onScreenOff != null)
					ScreenMonitor.onScreenOff.run();
			}
	}
}
