/*
 * When a dialog is cancelled, this handler dismisses it, removing it from the screen whatever
 * caused the cancel.
 */
package com.syrebex;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
	final SecurityActivity	activity;

	DismissOnCancelListener(final SecurityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		dialog.dismiss();
	}
}
