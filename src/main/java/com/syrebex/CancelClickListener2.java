package com.syrebex;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final SecurityActivity	activity;

	CancelClickListener2(final SecurityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// cancel triggers any cancel listener on the dialog, unlike dismiss.
		dialog.cancel();
	}
}
