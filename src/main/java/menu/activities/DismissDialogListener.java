/*
 * Click handler that dismisses the dialog given at construction, letting a button inside a custom
 * dialog close it.
 */
package menu.activities;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

	private final Dialog dialog;
	final Feedback feedback;

	DismissDialogListener(Feedback helpFeedback, Dialog d) {
		this.feedback = helpFeedback;
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}
