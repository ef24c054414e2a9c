/*
 * Dialog button handler that tries activity.installZxing first. If that returns false and
 * CommonUtils reports the internet reachable, it offers a chooser for the store page of the
 * scanner package. If no chooser was shown, a shaped toast displays the installZxingError string.
 * The dialog is dismissed in every case.
 */
package com.syrebex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;

final class ZxingInstallListener implements DialogInterface.OnClickListener
{
	final SecurityActivity activity;

	ZxingInstallListener(final SecurityActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		boolean appInstalled;
		appInstalled = activity.installZxing();
		// Try Market App
		if (!appInstalled)
		{
			boolean marketFound = false;
			if (CommonUtils.isInternetReachable())
			{
				final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Try to show a chooser
				try
				{
					CommonUtils.showChooser((Context) activity, marketIntent, "Install Using...");
					// Set only if showChooser returns without throwing; any exception leaves it
					// false so the error toast appears.
					marketFound = true;
				}
				catch (final Exception ignored) {}
			}

			// If no market could be opened:
			if (!marketFound)
				ArabicText.showToast(App.instance, activity.getString(R.string.installZxingError));
		}
		dialog.dismiss();
	}
}
