/*
 * Click handler that asks the owning widget dialog activity to speak its text through speechText.
 */
package com.syrebex.wikivajeh;

import android.view.View;

final class SpeechClickListener implements View.OnClickListener {
	final WidgetDialogActivity activity;

	SpeechClickListener(WidgetDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View buttonView) {
		activity.speechText();
	}
}
