/*
 * Opens a market search by package-name prefix, letting the user pick the app that handles the
 * market link through CommonUtils.showChooser.
 */
package menu.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syrebex.CommonUtils;

/**
 * Opens a market search for this maker's other dictionary packages.
 */
final class AddDictionaryListener implements View.OnClickListener {
	final SettingsActivity activity;

	AddDictionaryListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://search?q=pname:com.dadestan"));
		CommonUtils.showChooser(activity, marketIntent, "Install Using...");
	}
}
