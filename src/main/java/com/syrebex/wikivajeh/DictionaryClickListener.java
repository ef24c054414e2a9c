/*
 * Click handler that forwards any view click to the owning widget dialog activity's
 * openDictionaryActivity.
 */
package com.syrebex.wikivajeh;

import android.view.View;

final class DictionaryClickListener implements View.OnClickListener {
	final WidgetDialogActivity activity;

	DictionaryClickListener(WidgetDialogActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
	    activity.openDictionaryActivity();
	}
}
