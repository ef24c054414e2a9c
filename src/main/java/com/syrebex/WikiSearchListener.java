/*
 * Button handler for a dialog with a text field. It passes the typed text to
 * SecurityActivity.saveActivationStatus and opens WikiVajehActivity in a new task from the
 * application context. It then dismisses the dialog and finishes the owning activity.
 */
package com.syrebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.WikiVajehActivity;

final class WikiSearchListener implements DialogInterface.OnClickListener
{
	final SecurityActivity	activity;

	private final EditText	searchInput;

	WikiSearchListener(final SecurityActivity activity, final EditText searchInput)
	{
		this.activity = activity;
		this.searchInput = searchInput;
	}
		@Override
		public final void onClick(final DialogInterface dialog, final int which)
		{
			SecurityActivity.saveActivationStatus(searchInput.getText().toString());
			final Intent intent = new Intent(App.instance, WikiVajehActivity.class);
			// Required because the activity is started from the application context rather than
			// from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.instance.startActivity(intent);
			dialog.dismiss();
			activity.finish();
		}
}
