/*
 * Click handler that closes the owning widget dialog activity by calling its finish method.
 */
package com.syrebex.wikivajeh;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final WidgetDialogActivity activity;

	FinishClickListener(WidgetDialogActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
	    activity.finish();
	}
}
