/*
 * Sends the user to the system wireless settings screen, then dismisses the dialog that hosted the
 * button so it is gone when they come back.
 */
package menu.activities;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class OpenWirelessListener implements View.OnClickListener {

	private final Dialog dialog;
	final Feedback feedback;

	OpenWirelessListener(Feedback helpFeedback, Dialog d) {
		this.feedback = helpFeedback;
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		feedback.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		dialog.dismiss();
	}

}
