package menu.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syrebex.CommonUtils;

/**
 * Opens the market page of the Google TTS engine that the speech-mode message asks for.
 */
final class TtsInstallListener implements View.OnClickListener {
	final SettingsActivity activity;

	TtsInstallListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=com.google.android.tts"));
		// Opening this link needs an installed app that handles the market: scheme.
		CommonUtils.showChooser(activity, marketIntent, "Install Using...");
	}
}
