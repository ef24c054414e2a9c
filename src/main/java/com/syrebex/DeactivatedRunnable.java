/*
 * Opens SecurityActivity from SecurityActivity.hostActivity, which must be non-null when run.
 */
package com.syrebex;

import android.content.Intent;

final class DeactivatedRunnable implements Runnable {
	DeactivatedRunnable() {
	}

	public void run() {
		Intent intent = new Intent(SecurityActivity.hostActivity,
				SecurityActivity.class);
		SecurityActivity.hostActivity.startActivity(intent);
	}
}
