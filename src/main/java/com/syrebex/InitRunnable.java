/*
 * Task that calls CommonUtils.ensureNetwork, shows the main layout, and closes and clears the
 * shared WikiVajehActivity.dictionary if one is open. Because it sets the content view, it must
 * run on the UI thread.
 */
package com.syrebex;

import android.app.Activity;
import android.content.Context;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.WikiVajehActivity;

import java.io.IOException;

final class InitRunnable implements Runnable
{
	private final Activity activity;

	InitRunnable(final Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		CommonUtils.ensureNetwork((Context) activity);
		activity.setContentView(R.layout.main);
		if (WikiVajehActivity.dictionary != null)
		{
			try
			{
				// A failed close is only logged; the field is cleared either way.
				WikiVajehActivity.dictionary.close();
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
			WikiVajehActivity.dictionary = null;
		}
	}
}
