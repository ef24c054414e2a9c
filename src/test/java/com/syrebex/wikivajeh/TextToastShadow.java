package com.syrebex.wikivajeh;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toasts as a device makes them for an app that targets Android 10 or lower: a text
 * toast has a view holding its message.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
	/**
	 * Gives each text toast a TextView with id android.R.id.message, so code that finds the
	 * message through getView gets a view, not null.
	 */
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		toast.setView(message);
		return toast;
	}
}
