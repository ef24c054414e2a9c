package com.syrebex.wikivajeh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The host's part in tests: running the main loop until something has happened. */
public final class Host {
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The next activity the given one started, once it has started one. */
	public static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor("a started activity", () -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** The dictionary screen, opened afresh as the launcher opens it, once its list is filled. */
	public static WikiVajehActivity openDictionaryScreen(Intent intent) throws InterruptedException {
		WikiVajehActivity.dictionary = null;
		App.setSearchResult(null);
		WikiVajehActivity activity = Robolectric.buildActivity(WikiVajehActivity.class, intent).setup().get();
		waitFor("the dictionary to load", () -> activity.suggestionPanel != null, 10000);
		return activity;
	}
}
