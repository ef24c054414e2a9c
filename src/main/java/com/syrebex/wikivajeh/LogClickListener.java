/*
 * Click handler that prints the clicked view's string form to standard output and does nothing
 * else.
 */
package com.syrebex.wikivajeh;

import android.view.View;

final class LogClickListener implements View.OnClickListener {
	final WidgetDialogActivity activity;

	LogClickListener(WidgetDialogActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		System.out.println(view.toString());
	}
}
