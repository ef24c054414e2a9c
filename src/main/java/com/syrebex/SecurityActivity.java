package com.syrebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.WikiVajehActivity;

/**
 * Activation screen and the licence check behind it. A device is licensed only by a status that
 * equals one of its own tokens, received from the activation server or by SMS.
 */
public class SecurityActivity extends Activity {
	public static SecurityActivity instance;
	public static Activity hostActivity;
	private SmsReceivedReceiver smsReceiver;

	public static void saveSelectedDatabase(String packageName) {
		// commit writes synchronously, so a read straight after this sees the new package name.
		App.preferences.edit().putString("selectedDatabasePackageName", packageName).commit();
	}

	// The app has no in-app billing client, so activation licenses it.
	public static boolean isIabEnabled() {
		return false;
	}

	public static String getActivationCode() {
		// With nothing saved this is an empty string, which no 20-character token equals, so
		// stateOf reads it as Error.
		return App.preferences.getString("activationStatus", "");
	}

	// A deactivated device keeps its status until one of its own tokens replaces it.
	public static void saveActivationStatus(String status) {
		// Only a non-token status is blocked here. A token for any state, DeActive included, is
		// always written.
		if (stateOf(getActivationCode()) == ActivationState.DeActive && stateOf(status) == ActivationState.Error)
			return;
		App.preferences.edit().putString("activationStatus", status).commit();
	}

	// This device's token for a state: the next bytes of a generator seeded with the device id and
	// the state's name.
	private static String getToken(ActivationState state) {
		KeyHasher hasher = new KeyHasher();
		// Tokens depend on what is seeded and in what order. Changing either can change every
		// token, and saved statuses then stop matching.
		hasher.setSeed(CommonUtils.getDeviceId2().getBytes());
		hasher.setSeed(state.name().getBytes());
		// 15 bytes encode to exactly 20 Base64 characters with no padding (15 / 3 × 4 = 20).
		byte[] token = new byte[15];
		hasher.nextBytes(token);
		return Base64.encode(token);
	}

	public static String getStableToken() {
		return getToken(ActivationState.StableUse);
	}

	public static String getTransientToken() {
		return getToken(ActivationState.TransientUse);
	}

	public static String getDeactiveToken() {
		return getToken(ActivationState.DeActive);
	}

	static ActivationState stateOf(String status) {
		// Every call recomputes all three tokens. Anything else, null included, is Error.
		if (getStableToken().equals(status))
			return ActivationState.StableUse;
		if (getTransientToken().equals(status))
			return ActivationState.TransientUse;
		if (getDeactiveToken().equals(status))
			return ActivationState.DeActive;
		return ActivationState.Error;
	}

	public static ActivationState checkActivation(Activity host) {
		// Every check reports the device, whatever the saved state.
		hostActivity = host;
		new StableReportTask().execute();
		ActivationState state = stateOf(getActivationCode());
		if (state == ActivationState.DeActive) {
			// These three are posted in this order to the host's UI thread and run there one after
			// another.
			host.runOnUiThread(new ClearCodeRunnable());
			host.runOnUiThread(new InitRunnable(host));
			host.runOnUiThread(new DeactivatedRunnable());
		}
		return state;
	}

	/**
	 * Asks the activation server and saves a reply that is one of this device's tokens; blocks, so
	 * it must run off the UI thread.
	 */
	static ActivationState requestActivation() {
		// The device id comes first, followed by ';'. ActivationTest checks that prefix.
		String activationData = CommonUtils.getDeviceId2() + ";" + CommonUtils.getPhoneNumber() + ";"
				+ CommonUtils.getAccountEmail();
		try {
			// get() waits for the reply. The task runs on the thread pool because
			// OnlineActivationTask runs on the serial executor, and a request queued behind it
			// there would never start.
			String reply = new ActivationRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					activationData).get();
			// A reply that is not one of this device's tokens is dropped, and the saved status
			// stays as it was.
			if (stateOf(reply) != ActivationState.Error)
				saveActivationStatus(reply);
		} catch (Exception e) {
			// Any failure, whether network or interruption, falls through to the saved status.
			e.printStackTrace();
		}
		// The result reflects the saved status, not the raw reply.
		return stateOf(getActivationCode());
	}

	public static void handleTransientUse() {
		requestActivation();
	}

	public static boolean isTransientUseAllowed() {
		// Only the transient token matches here, so a stable status returns false.
		return getTransientToken().equals(getActivationCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		// The screen shows the device id; this is also the body sent by smsClicked.
		setContentView(R.layout.activation);
		((TextView) findViewById(R.id.requestCodeText)).setText(CommonUtils.getDeviceId2());
		instance = this;
		smsReceiver = new SmsReceivedReceiver(this);
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// The SMS broadcast is ordered, and priority 999 places this receiver among the first to
		// get it.
		filter.setPriority(999);
		registerReceiver(smsReceiver, filter);
		ArabicText.applyFont(this, 5);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		// The static is cleared only if no newer screen has replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scanned code is taken as a typed one is.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			// The scanned text is saved as is. saveActivationStatus still keeps a DeActive status
			// against a non-token result.
			saveActivationStatus(data.getStringExtra("SCAN_RESULT"));
			startActivity(new Intent(this, WikiVajehActivity.class));
			finish();
		}
	}

	// Asks for the activation code; OK saves it as typed and opens the dictionary.
	private void showCodeDialog(int message, DialogInterface.OnClickListener cancel) {
		EditText codeEditText = new EditText(this);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setView(codeEditText)
				.setPositiveButton(R.string.ok, new WikiSearchListener(this, codeEditText))
				.setNegativeButton(R.string.cancel, cancel)
				.setOnCancelListener(new DismissOnCancelListener(this))
				.create();
		dialog.show();
		// The font is applied after show(), once the dialog's views exist.
		ArabicText.applyFont(dialog.findViewById(android.R.id.content), 5);
	}

	public void typeCodeClicked(View view) {
		showCodeDialog(R.string.activationTypeCode, new CancelButtonListener(this));
	}

	public void showSmsCodeDialog() {
		showCodeDialog(R.string.activationSmsSent, new SmsCodeCancelListener(this));
	}

	public void scanClicked(View view) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.activationScan)
				.setPositiveButton(R.string.ok, new ZxingInstallListener(this))
				.setNegativeButton(R.string.cancel, new CancelButtonListener(this))
				.create();
		dialog.show();
		ArabicText.applyFont(dialog.findViewById(android.R.id.content), 5);
	}

	// Starts the barcode scanner for a result; false when none is installed.
	boolean installZxing() {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			// Request code 0 is the one onActivityResult accepts.
			startActivityForResult(intent, 0);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public void smsClicked(View view) {
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.pleaseWait));
		// The progress dialog goes to the receiver of the SMS_SENT broadcast that sentIntent fires
		// below.
		registerReceiver(new SmsSentReceiver(this, progressDialog), new IntentFilter("SMS_SENT"));
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
		// The body is only the device id; the reply arrives as an incoming SMS to smsReceiver.
		SmsManager.getDefault().sendTextMessage(App.getAccessCode(), null, CommonUtils.getDeviceId2(),
				sentIntent, null);
	}

	public void onlineClicked(View view) {
		// This runs on AsyncTask's serial executor, which is why requestActivation uses the thread
		// pool.
		new OnlineActivationTask(this).execute();
	}

	public void cancelClicked(View view) {
		finish();
	}
}
