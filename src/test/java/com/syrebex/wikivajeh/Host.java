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
	/**
	 * Runs the main looper and sleeps in 20 ms steps until the condition holds or the wall-clock
	 * timeout passes; background threads progress during the sleeps.
	 */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle and check, so a condition met just at the deadline still passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The next activity the given one started, once it has started one. */
	public static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda; once found it is kept, so later checks
		// do not consume another started activity.
		waitFor("a started activity", () -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** Installs an app whose activity answers the action in the category (and for the scheme, if any). */
	public static void install(String packageName, String label, String action, String category, String scheme) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		android.content.pm.PackageManager packages = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(packages).installPackage(info);
		// The activity is always named package plus ".Main", which ChooserTest expects.
		android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
		shadowOf(packages).addActivityIfNotPresent(main);
		android.content.IntentFilter filter = new android.content.IntentFilter(action);
		filter.addCategory(category);
		// With no scheme the filter matches only intents that carry no data.
		if (scheme != null)
			filter.addDataScheme(scheme);
		shadowOf(packages).addIntentFilterForActivity(main, filter);
	}

	/** Clears what a new process would not hold: the statics an earlier test left. */
	public static void newProcess() throws Exception {
		for (String[] field : new String[][] { { "com.syrebex.wikivajeh.App", "dataDirectory" },
				{ "com.syrebex.wikivajeh.SpeechManager", "tts" }, { "com.syrebex.wikivajeh.SpeechManager", "mediaPlayer" },
				{ "com.syrebex.wikivajeh.TTSReceiver", "tts" },
				{ "com.syrebex.ShakeMonitor", "sensor" }, { "com.calvatro.service.FloatingButtonService", "pollThread" },
				{ "com.calvatro.service.FloatingButtonService", "floatingView" } }) {
			// A missing class or field throws and fails the test; a null target works only because
			// every listed field is static.
			java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// A device has an ANDROID_ID; this host has none until it is given one.
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
		// The screen receiver belongs to this process's application, as App.onCreate registers it.
		com.syrebex.ScreenMonitor.unregister();
		com.syrebex.ScreenMonitor.register();
	}

	/** The device's speech engine, once the app has created it, reports that it is ready. */
	public static android.speech.tts.TextToSpeech engineReady() throws Exception {
		java.lang.reflect.Field f = Class.forName("com.syrebex.wikivajeh.SpeechManager").getDeclaredField("tts");
		f.setAccessible(true);
		waitFor("the speech engine", () -> {
			try {
				return f.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 5000);
		android.speech.tts.TextToSpeech engine = (android.speech.tts.TextToSpeech) f.get(null);
		// Robolectric never initializes the engine, so SUCCESS is delivered to the app's listener
		// here.
		shadowOf(engine).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		return engine;
	}

	/** The dictionary screen, opened afresh as the launcher opens it, once its list is filled. */
	public static WikiVajehActivity openDictionaryScreen(Intent intent) throws InterruptedException {
		// Clearing the static dictionary and search result forces a full load; the wait ends once
		// suggestionPanel is set, or fails after 10 s.
		WikiVajehActivity.dictionary = null;
		App.setSearchResult(null);
		WikiVajehActivity activity = Robolectric.buildActivity(WikiVajehActivity.class, intent).setup().get();
		waitFor("the dictionary to load", () -> activity.suggestionPanel != null, 10000);
		return activity;
	}
}
