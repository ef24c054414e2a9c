/*
 * Dialog confirm handler that stores the typed contact text on the feedback activity, dismisses
 * the dialog, then calls the send handler; contact is stored first so it is in place before
 * sending.
 */
package menu.activities;

import android.content.DialogInterface;
import android.widget.EditText;

final class SendFeedbackListener implements DialogInterface.OnClickListener {

	private final EditText input;
	final Feedback feedback;

	SendFeedbackListener(Feedback helpFeedback, EditText input) {
		this.feedback = helpFeedback;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		feedback.contact = input.getText().toString();
		dialog.dismiss();
		feedback.sendButtonClicked(null);
	}

}
