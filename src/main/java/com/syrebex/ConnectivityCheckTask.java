/*
 * Checks for real internet access off the main thread by requesting a Google endpoint that answers
 * 204; a portal's redirect or its own page gives a different code, so the result is false.
 */
package com.syrebex;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	@SuppressWarnings("unused")
	protected Boolean doInBackground(Void... p) {
		HttpURLConnection c = null;
		try {
			URL url = new URL("http://clients3.google.com/generate_204");
			c = (HttpURLConnection) url.openConnection();
			// With redirects not followed, a portal's redirect stays visible as its own 3xx code
			// instead of being replaced by the page it leads to.
			c.setInstanceFollowRedirects(false);
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			c.setUseCaches(false);
			c.getInputStream();
			return c.getResponseCode() == 204;// Success code from server
		} catch (IOException e) {
			Log.v("Walled garden check - probably not a portal: exception " + e, "");
			return false;
		} finally {
			if (c != null) {
				// Disconnects on every path, including after an exception.
				c.disconnect();
			}
		}
	}
}
