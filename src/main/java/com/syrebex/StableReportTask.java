/*
 * Posts this device's details to a report endpoint in the background. The fields are the device
 * id, package name, version code, manufacturer and model, and whether an activation code is
 * stored, all URL-encoded as UTF-8. The response is not read, any exception is silently dropped,
 * and the task always returns null.
 */
package com.syrebex;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.syrebex.wikivajeh.App;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * AsyncTask that post current device info to the server.
 */
final class StableReportTask extends AsyncTask<Object, Object, Void> {
	private final String serverUrl;

	StableReportTask() {
		serverUrl = "http://reports.example/receive_request.php";
	}

	@Override
	protected Void doInBackground(Object... arg) {
		return sendDeviceInfo();
	}

	private static Void sendDeviceInfo() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://reports.example/receive_request.php");
		try {
			// Looks up the package info for this app to report its own package name and version
			// code.
			PackageInfo pInfo = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("deviceId", CommonUtils.getDeviceId2()));
			nameValuePairs.add(new BasicNameValuePair("packageName", pInfo.packageName));
			nameValuePairs.add(new BasicNameValuePair("versionCode", String.valueOf(pInfo.versionCode)));
			nameValuePairs.add(new BasicNameValuePair("model", Build.MANUFACTURER + " " + Build.MODEL));
			String code = SecurityActivity.getActivationCode();
			// The install counts as free when no activation code is stored or the stored code is
			// empty.
			boolean isFree = (code == null || code.equals(""));
			nameValuePairs.add(new BasicNameValuePair("isFree", String.valueOf(isFree)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpClient.execute(httpPost);
		} catch (Exception e) {
		}
		return null;
	}
}
