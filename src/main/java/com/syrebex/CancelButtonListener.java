/*
 * Dialog button handler that cancels its dialog, so any cancel listener set on that dialog then
 * runs.
 */
package com.syrebex;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener
{
	final SecurityActivity	activity;

	CancelButtonListener(final SecurityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
