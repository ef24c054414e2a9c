/*
 * Opens TranslationActivity when the floating button is tapped, but only while the app is not
 * already in the foreground.
 */
package com.calvatro.service;

import android.content.Intent;
import android.view.View;

import com.syrebex.wikivajeh.App;

final class FloatingClickListener implements View.OnClickListener {
	final FloatingButtonService service;

	FloatingClickListener(FloatingButtonService floatingButtonService) {
		service = floatingButtonService;
	}

	public final void onClick(View v) {
		if (!App.isForeground()) {
			Intent openBroadcast = new Intent(
					App.instance, TranslationActivity.class);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			openBroadcast.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			App.instance.startActivity(openBroadcast);
		}
	}
}
