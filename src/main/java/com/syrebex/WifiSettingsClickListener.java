/*
 * Positive-button handler for the no-network dialog in CommonUtils.ensureNetwork: it opens the
 * system Wi-Fi settings screen from the stored context, then dismisses the dialog.
 */
package com.syrebex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	WifiSettingsClickListener(Context con) {
		context = con;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		Intent callGPSSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(callGPSSettingIntent);
		dialog.dismiss();
	}
}
