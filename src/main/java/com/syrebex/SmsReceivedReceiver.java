/*
 * Handles incoming SMS broadcasts while SecurityActivity waits for an activation reply. Only
 * messages whose sender ends with the access code are considered, and their body is compared with
 * the stable token, the deactivate token, or a fixed error literal. On a match the broadcast is
 * aborted so later receivers do not see it, SecurityActivity is finished if it exists, a toast is
 * shown, and a status is saved. Only the stable case opens the main activity again, and the error
 * literal stores the transient token. Any other body is ignored.
 */
package com.syrebex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.WikiVajehActivity;

/**
 * Captures messages arriving from the SMS Service
 */
final class SmsReceivedReceiver extends BroadcastReceiver {

	final SecurityActivity activity;

	SmsReceivedReceiver(SecurityActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores the broadcast when an earlier receiver in the ordered broadcast set a non-OK
		// result.
		if (getResultCode() != Activity.RESULT_OK) {
			return;
		}

		Bundle pudsBundle = intent.getExtras();
		if (pudsBundle != null) {
			SmsMessage[] messages;
			try {
				// Each entry is one raw PDU; if the extra is absent, the resulting exception lands
				// in the catch below.
				Object[] pdus = (Object[]) pudsBundle.get("pdus");
				messages = new SmsMessage[pdus.length];
				for (int i = 0; i < messages.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					String from = messages[i].getOriginatingAddress();
					String body = messages[i].getMessageBody();
					if (from.endsWith(App.getAccessCode())) {
						if (SecurityActivity.getStableToken().equals(body)) {
							abortBroadcast();
							if (SecurityActivity.instance != null) {
								SecurityActivity.instance.finish();
							}
							ArabicText.showToast(App.instance, App.instance.getString(R.string.smsActivationStableUse));
							SecurityActivity.saveActivationStatus(body);
							Intent goBackIntent = new
									Intent(App.instance, WikiVajehActivity.class);
							// Starting an activity from the application context requires a new
							// task.
							goBackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.instance.startActivity(goBackIntent);

						} else if (SecurityActivity.getDeactiveToken().equals(body)) {
							abortBroadcast();
							if (SecurityActivity.instance != null) {
								SecurityActivity.instance.finish();
							}
							ArabicText.showToast(App.instance, App.instance.getString(R.string.smsActivationDeactivate));
							SecurityActivity.saveActivationStatus(body);
						} else if ("خطا".equals(body)) {
							abortBroadcast();
							if (SecurityActivity.instance != null) {
								SecurityActivity.instance.finish();
							}
							ArabicText.showToast(App.instance, App.instance.getString(R.string.smsActivationInternalError));
							// The error reply records the transient token rather than the received
							// body.
							SecurityActivity.saveActivationStatus(SecurityActivity.getTransientToken());
						}
					}
				}
			} catch (Exception e) {
				Log.d("Exception caught", e.getMessage());
				ArabicText.showToast(App.instance, App.instance.getString(R.string.smsActivationInternalError) + "\n" + e.getMessage());
			}
		}
	}
}
