package com.syrebex;

import android.content.Intent;
import android.os.AsyncTask;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.WikiVajehActivity;

/**
 * Asks the activation server from the activation screen; an activated device goes to the
 * dictionary, a refused one is told so.
 */
final class OnlineActivationTask extends AsyncTask<Object, Object, ActivationState> {
	final SecurityActivity activity;

	OnlineActivationTask(SecurityActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ActivationState doInBackground(Object... params) {
		return SecurityActivity.requestActivation();
	}

	@Override
	protected void onPostExecute(ActivationState state) {
		// Only the two usable states open the dictionary. DeActive and Error both keep the screen
		// open and show the refusal toast.
		if (state == ActivationState.StableUse || state == ActivationState.TransientUse) {
			activity.startActivity(new Intent(activity, WikiVajehActivity.class));
			activity.finish();
		} else {
			ArabicText.showToast(App.instance, App.instance.getString(R.string.activationRefused));
		}
	}
}
