/*
 * Shows the deactivation message as a toast through the application instance.
 */
package com.syrebex;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;

final class ClearCodeRunnable implements Runnable {
	ClearCodeRunnable() {
	}

	public void run() {
		ArabicText.showToast(App.instance, App.instance.getString(R.string.smsActivationDeactivate));
	}
}
