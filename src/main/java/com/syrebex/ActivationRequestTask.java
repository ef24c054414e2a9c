/*
 * Sends activation data to the server off the UI thread and returns the server's reply as a
 * string. doInBackground hands its parameters to requestActivation, which posts the first one as
 * the form field ActivationData. It then reads exactly as many bytes as the Content-Length header
 * announces. Any exception is printed and turns the result into null, so callers must treat null
 * as a failed request.
 */
package com.syrebex;

import android.os.AsyncTask;

import com.syrebex.wikivajeh.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * AsyncTask that posts the activation data to the server and returns the response body.
 */
final class ActivationRequestTask extends AsyncTask<String, String, String> {
	
	/**
	 * Only urls[0] is read; the rest of the varargs are ignored.
	 */
	private static String requestActivation(String... urls) {		
		String responseString = null;
		String activationData = urls[0];
		try {
			HttpPost httpPost = new HttpPost("http://" + App.getServerHost() + "/Activation.aspx");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("ActivationData", activationData));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpClient httpClient = new DefaultHttpClient();
            // In HttpClient a connection timeout of 0 means waiting indefinitely for the
            // connection to open.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 0);
            // Socket read timeout is 320000 ms, that is 320 seconds of silence before the read
            // fails.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 320000);
            HttpResponse response = httpClient.execute(httpPost);
			// The body length comes only from this header; if the header is absent, getFirstHeader
			// yields null and the exception path returns null.
			int cl = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());
			// The body is read when the status is 200 or the announced length is positive, so a
			// non-200 reply with a body is still returned.
			if (response.getStatusLine().getStatusCode() == 200 || cl > 0) {
				InputStream content = response.getEntity().getContent();
				byte[] buf = new byte[cl];
				// A single read may return only part of the body
				int readTotal = 0;
				while (readTotal < cl) {
					int count = content.read(buf, readTotal, cl - readTotal);
					// A negative count means end of stream, so any unread tail of buf stays zero
					// bytes.
					if (count < 0) {
						break;
					}
					readTotal += count;
				}
                // Decodes with the platform default charset.
                responseString = new String(buf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseString;
	}

	@Override
	protected String doInBackground(String... params) {
		// Runs on the background thread; the result is delivered to onPostExecute.
		return requestActivation(params);
	}
}
