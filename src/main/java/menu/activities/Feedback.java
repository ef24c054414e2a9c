/*
 * Collects feedback from six rating bars, two checkboxes and an opinion text, then sends it with a
 * background FeedbackSendTask. sendButtonClicked first checks for an active network. With none, it
 * shows a dialog wired to OpenWirelessListener and DismissDialogListener. When contact info is
 * wanted, it tries the phone line number, then an account name shaped like an email, and asks the
 * user only if both are empty. getDeviceUuid supplies a device identifier kept in preferences.
 */
package menu.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.regex.Pattern;

public class Feedback extends Activity {

	/**
	 * Shared by all instances. It is volatile so that the unlocked first check in getDeviceUuid
	 * sees a value fully written by another thread.
	 */
	protected static volatile UUID deviceUuid;
	private final String serverUrl = "http://www.opinions.example/app/receive_opinion.php";
	
	RatingBar ratingBarOne;
	RatingBar ratingBarTwo;
	RatingBar ratingBarThree;
	RatingBar ratingBarFour;
	RatingBar ratingBarFive;
	RatingBar ratingBarSix;
	
	CheckBox sendHwInfoCheckBox;
	CheckBox sendEmailCheckBox;
	
	EditText opinionEditText;
	
	/**
	 * Once this holds a non-empty value, the lookups in sendButtonClicked are skipped on later
	 * sends.
	 */
	String contact = null;
	
	/**
	 * Tries to find user's email among the accounts on the device
	 * 
	 * @return user's email address or null if not found
	 */
	private String findAccountEmail(){
		AccountManager accountManager = AccountManager.get(getBaseContext());
		Account[] accounts = accountManager.getAccounts();

		String possibleEmail = null;

		for (Account account : accounts) {
			String possibleEmail2 = account.name;
			// Accepts a local part of letters, digits, _ and - with dot-separated pieces, and a
			// domain whose last label has at least two letters. The first matching account wins.
			// No match, including zero accounts, returns null.
			Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
			if (emailPattern.matcher(possibleEmail2).matches()) {
				possibleEmail = account.name;
				break;
			}
		}
		return possibleEmail;
	}
	static String getDeviceId(Feedback feedback) {
		return ((TelephonyManager) feedback.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
	}
	/**
	 * A UUID stored in device_id.xml is reused. Otherwise one is derived from ANDROID_ID, or, for
	 * one specific ANDROID_ID value, from the telephony device id, or made random if that id is
	 * null. The new UUID is then stored, so later runs return the same value.
	 */
	public final UUID getDeviceUuid() {
		if (deviceUuid == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// deriving and storing a UUID.
			synchronized (getClass()) {
				if (deviceUuid == null) {
					SharedPreferences prefs = getSharedPreferences("device_id.xml", 0);
					String id = prefs.getString("device_id", null);
					if (id != null) {
						deviceUuid = UUID.fromString(id);
					} else {
						final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						try {
							if (!"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes makes a name-based UUID, so the same id always
								// maps to the same UUID.
								deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								final String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
								deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
							}
						} 
						catch (UnsupportedEncodingException ex) {
							// The platform always supports UTF-8, under which the utf8 name
							// resolves, so this branch is not expected to run.
							throw new RuntimeException(ex);
						}
						// commit writes synchronously, so the value is saved before the method
						// returns.
						prefs.edit().putString("device_id", deviceUuid.toString()).commit();
					}
				}
			}
		}
		return deviceUuid;
	}
	public void onBackPressed() {
		overridePendingTransition(R.anim.enter, R.anim.exit);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		App.applyLanguage(this);

		setContentView(R.layout.feedback_layout);
		App.applyFont((ViewGroup)findViewById(R.id.mainLayout));

		ratingBarOne = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBarTwo = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBarThree = (RatingBar) findViewById(R.id.ratingBar3);
		ratingBarFour = (RatingBar) findViewById(R.id.ratingBar4);
		ratingBarFive = (RatingBar) findViewById(R.id.ratingBar5);
		ratingBarSix = (RatingBar) findViewById(R.id.ratingBar6);
		
		sendHwInfoCheckBox = (CheckBox) findViewById(R.id.sendingHWInfo); 
		sendEmailCheckBox = (CheckBox) findViewById(R.id.sendingEmail); 
		
		opinionEditText = (EditText) findViewById(R.id.opiniontEditText); 
	}
	
	public void sendButtonClicked(View v){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network. In that case a
		// dialog is shown instead of sending.
		if (activeNetwork == null) { // not connected to the internet
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			App.applyFont((ViewGroup)dialog.findViewById(R.id.mainLayout));

			Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			okButton.setOnClickListener(new OpenWirelessListener(this, dialog));

			Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCANCEL);
			cancelButton.setOnClickListener(new DismissDialogListener(this, dialog));

			dialog.show();
		} 
		else { // connected to the internet
			// Contact lookup runs only when the user chose to send contact info. Each fallback
			// runs only if the step before it left contact null or empty.
			if(sendEmailCheckBox.isChecked()){
				if(contact == null || "".equals(contact))
					contact = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
				
				if(contact == null || "".equals(contact))
					contact  = findAccountEmail();
				
				// With no contact found, the user is asked to type one. SendFeedbackListener
				// receives the EditText, and this method returns, so anything further happens in
				// the dialog's listeners.
				if(contact == null || "".equals(contact)){
					final EditText emailEditAlert = new EditText(this);
					emailEditAlert.setGravity(Gravity.CENTER);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
							
					builder.setMessage(R.string.input_your_email_or_phone_number)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok), new SendFeedbackListener(this, emailEditAlert))
					.setNegativeButton(getString(R.string.cancel), new CancelFeedbackListener(this))
					.setView(emailEditAlert);
					
					AlertDialog alert = builder.create();
					alert.show();
					// Applied after show() because the dialog builds its views when it is first
					// shown.
					ArabicText.applyFont(alert.findViewById(android.R.id.content), 5);
					return;
				}
			}
			(new FeedbackSendTask(this)).execute();
		}
	}
	public void sendingEmailClicked(View view){
		// Inverts the current check state each time it is called.
		sendEmailCheckBox.setChecked( ! sendEmailCheckBox.isChecked());
	}
	public void sendingHWInfoClicked(View view){
		sendHwInfoCheckBox.setChecked( ! sendHwInfoCheckBox.isChecked());
	}

}
