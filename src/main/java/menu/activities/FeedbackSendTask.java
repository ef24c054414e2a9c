/*
 * Sends the feedback form to a remote endpoint off the UI thread and reports the outcome.
 * onPreExecute shows a spinner the user cannot cancel, doInBackground calls sendOpinion, and
 * onPostExecute dismisses the spinner and shows a toast. sendOpinion gathers the six ratings, the
 * opinion text, version and database details and a device id from the Feedback activity, adds
 * hardware and account fields only when their check boxes are ticked, and posts them as UTF-8 form
 * data. It returns null on success or an error message, which decides the toast and whether the
 * screen is closed.
 */
package menu.activities;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

final class FeedbackSendTask extends AsyncTask {
	ProgressDialog progressDialog = null;
	final Feedback feedback;

	FeedbackSendTask(Feedback helpFeedback) {
		this.feedback = helpFeedback;
	}

	private String sendOpinion() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				"https://feedback.example/app/receive_opinion.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Ratings go as Float strings, so 3.5 stars is sent as "3.5" and 4 stars as "4.0".
		nameValuePairs.add(new BasicNameValuePair("Rate1", new Float(
				feedback.ratingBarOne.getRating()).toString()));
		nameValuePairs.add(new BasicNameValuePair("Rate2", new Float(
				feedback.ratingBarTwo.getRating()).toString()));
		nameValuePairs.add(new BasicNameValuePair("Rate3", new Float(
				feedback.ratingBarThree.getRating()).toString()));
		nameValuePairs.add(new BasicNameValuePair("Rate4", new Float(
				feedback.ratingBarFour.getRating()).toString()));
		nameValuePairs.add(new BasicNameValuePair("Rate5", new Float(
				feedback.ratingBarFive.getRating()).toString()));
		nameValuePairs.add(new BasicNameValuePair("Rate6", new Float(
				feedback.ratingBarSix.getRating()).toString()));
		nameValuePairs.add(new BasicNameValuePair("Opinion",
				feedback.opinionEditText.getText().toString()));
		try {
			// The value joins the version code and the selected database package, e.g. "12,
			// com.x"; the field is left out if the own-package lookup fails.
			nameValuePairs.add(new BasicNameValuePair("wikivajeh", new Integer(
					feedback.getPackageManager().getPackageInfo(
							feedback.getPackageName(), 0).versionCode)
					.toString()+", "+App.preferences.getString("selectedDatabasePackageName", feedback.getPackageName())));
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		nameValuePairs
				.add(new BasicNameValuePair("DeviceId", feedback
						.getDeviceUuid().toString()));
		// Only sent when the hardware-info box is ticked.
		if (feedback.sendHwInfoCheckBox.isChecked()) {
			nameValuePairs.add(new BasicNameValuePair("IMEI", Feedback.getDeviceId(feedback)));
			nameValuePairs.add(new BasicNameValuePair("Bootloader",
					Build.BOOTLOADER));
			nameValuePairs.add(new BasicNameValuePair("Brand", Build.BRAND));
			nameValuePairs.add(new BasicNameValuePair("Display", Build.DISPLAY));
			nameValuePairs.add(new BasicNameValuePair("Manufacturer",
					Build.MANUFACTURER));
			nameValuePairs
					.add(new BasicNameValuePair("Product", Build.PRODUCT));
			nameValuePairs.add(new BasicNameValuePair("Model", Build.MODEL));
		}
		// contact is set from the dialog input by SendFeedbackListener.
		if (feedback.sendEmailCheckBox.isChecked())
			nameValuePairs.add(new BasicNameValuePair("PrimaryAccount",
					feedback.contact));
		// Stays null on success; any non-200 status or thrown exception sets a message instead.
		String message = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				message = "خطا در ارسال!";
		} catch (Exception e) {
			message = ArabicText.shapeArabic(feedback
					.getString(R.string.noNetworkAvailable));
		}
		return message;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return sendOpinion();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String message = (String) result;
		if (progressDialog != null)
			progressDialog.dismiss();
		// A message means failure, and the screen stays open.
		if (message != null)
			Toast.makeText(feedback, message, Toast.LENGTH_LONG).show();
		else {
			Toast.makeText(
					feedback,
					ArabicText.shapeArabic(feedback
							.getString(R.string.feedbackSentSuccessfully)),
					Toast.LENGTH_LONG).show();
			// On success the feedback screen is left through its back handling.
			feedback.onBackPressed();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(feedback);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("لطفا کمی صبر کنید...");
		// Not cancellable, so the spinner stays until the request finishes and the result arrives.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		ArabicText.applyFont(progressDialog.getWindow().getDecorView(), 10);
	}

}
