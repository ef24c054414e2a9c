/*
 * Cancels the dialog whose button was clicked, so the dialog's cancel handling runs rather than a
 * plain dismiss.
 */
package menu.activities;

import android.content.DialogInterface;

final class CancelFeedbackListener implements DialogInterface.OnClickListener {

	final Feedback feedback;

	CancelFeedbackListener(Feedback helpFeedback) {
		this.feedback = helpFeedback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}

}
