/*
 * Receives the result of sending the activation SMS. It unregisters itself from the activity on
 * the first broadcast and dismisses the progress dialog. On success it asks the activity to show
 * the code entry dialog; otherwise it shows an error toast.
 */
package com.syrebex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;

/**
 * Captures SMS sent broadcast to detect when a message has been sent.
 */
final class SmsSentReceiver extends BroadcastReceiver {

	final SecurityActivity activity;
	private final ProgressDialog progressDialog;

	SmsSentReceiver(SecurityActivity activity, ProgressDialog progressDialog) {
		super();
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregisters first so the receiver fires once; it must have been registered on this same
		// activity.
		activity.unregisterReceiver(this);
		progressDialog.dismiss();
		if (getResultCode() == Activity.RESULT_OK) {
			activity.showSmsCodeDialog();
		} else {
			ArabicText.showToast(App.instance, App.instance.getString(R.string.smsActivationError));
		}
	}
}
