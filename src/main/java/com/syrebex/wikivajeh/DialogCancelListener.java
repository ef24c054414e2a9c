/*
 * Dialog button handler that cancels whichever dialog delivered the click.
 */
package com.syrebex.wikivajeh;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	public final void onClick(
			DialogInterface dialog,
			int which) {
		dialog.cancel();
	}
}
