/*
 * Exercises the background features under Robolectric: FloatingButtonService's polling thread and
 * stop rule, the floating button's click and drag, ClipboardMonitor's reaction to copied text,
 * BootCompleteReceiver's choice of services, and TranslationActivity's lookup, speech and saved
 * position. Each test starts from Host.newProcess with the app out of the foreground, sets the
 * preference keys it depends on, drives the code and reads results from shadows of the
 * application, main looper and window manager.
 */
package com.calvatro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.ScreenMonitor;
import com.syrebex.ShakeMonitor;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.Host;
import com.syrebex.wikivajeh.TTSReceiver;
import com.syrebex.wikivajeh.WikiVajehActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The floating button, the clipboard monitor, the boot receiver and the quick translation window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundServicesTest {
	private Application app;

	@Before
	public void newProcess() throws Exception {
		// Host.newProcess runs before anything reads App.preferences; the not-foreground state is
		// the one in which the clipboard test expects a copy to open a window.
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		App.setForeground(false);
	}

	/**
	 * Collects the action of every broadcast the application has sent so far, for membership
	 * checks.
	 */
	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			actions.add(intent.getAction());
		return actions;
	}

	@Test
	public void floatingButtonServicePollsWhileTheScreenIsOn() throws Exception {
		App.preferences.edit().putBoolean("showFloatingButton", true).commit();
		ServiceController<FloatingButtonService> controller = Robolectric.buildService(FloatingButtonService.class).create().startCommand(0, 1);
		assertNotNull(FloatingButtonService.pollThread);
		assertTrue(FloatingButtonService.pollThread.isAlive());
		Thread polling = FloatingButtonService.pollThread;
		// started again, as each dictionary load does, it keeps the thread it has
		controller.startCommand(0, 3);
		assertTrue(FloatingButtonService.pollThread == polling);
		// Screen off must clear ScreenMonitor.screenOn and end the polling thread within two
		// seconds, leaving the static field null; screen on starts a new thread.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ScreenMonitor.screenOn);
		polling.join(2000);
		assertFalse(polling.isAlive());
		assertNull(FloatingButtonService.pollThread);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FloatingButtonService.pollThread.isAlive());

		// This host has no Android process list, so no foreground app is found and the button stays hidden.
		controller.get().refreshFloatingButton();
		assertEquals(0, ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());

		App.preferences.edit().putBoolean("showFloatingButton", false).commit();
		controller.startCommand(0, 2);
		// With the preference now false, one more start command makes the service stop itself.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}

	@Test
	public void theFloatingButtonOpensTheTranslationAndADragMovesAndSavesIt() {
		FloatingButtonService service = Robolectric.buildService(FloatingButtonService.class).create().get();
		// The button is wired by hand as a system-alert window that takes no focus, anchored top
		// right, carrying the drag and click listeners under test.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 1);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		View button = LayoutInflater.from(app).inflate(R.layout.floating_button, null);
		// floatingImage is static and the drag is expected to change its drawable, so it must
		// point at this button's image.
		FloatingButtonService.floatingImage = button.findViewById(R.id.floatingButton);
		button.setOnTouchListener(new FloatingDragListener(service, params));
		button.setOnClickListener(new FloatingClickListener(service));
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(button, params);

		button.performClick();
		assertEquals(TranslationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The drag runs from (300,100) to (20,180): the test expects top-left gravity, a saved top
		// of 80 (the vertical move 180 minus 100, from a starting y of 0), the left-facing image,
		// and no activity started by the release.
		long now = android.os.SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 20, 180, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 180, 0));
		assertEquals(Gravity.TOP | Gravity.LEFT, App.preferences.getInt("gravity", 0));
		assertEquals(80, App.preferences.getInt("floatingButtonTop", 0));
		assertEquals(R.drawable.floating_button_l, shadowOf(((ImageView) FloatingButtonService.floatingImage).getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCopiedTextOpensTheTranslationAndIsSpokenUntilBothAreTurnedOff() {
		App.preferences.edit().putBoolean("autoTranslate", true).putBoolean("autoTTS", true).commit();
		ServiceController<ClipboardMonitor> controller = Robolectric.buildService(ClipboardMonitor.class).create();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Setting the primary clip fires the monitor; idling the main looper lets it start
		// TranslationActivity and send the speech broadcast, read as the last one sent.
		clipboard.setPrimaryClip(ClipData.newPlainText("copied", "tort"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TranslationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent spoken = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(TTSReceiver.class.getName(), spoken.getComponent().getClassName());
		assertEquals("tort", spoken.getStringExtra("WORD_FOR_TTS"));

		App.setForeground(true);
		clipboard.setPrimaryClip(ClipData.newPlainText("copied", "lien"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The monitor stays while either flag is on and stops itself once both are off, with no
		// start command between.
		App.preferences.edit().putBoolean("autoTranslate", false).commit();
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		App.preferences.edit().putBoolean("autoTTS", false).commit();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}

	@Test
	public void bootStartsOnlyTheServicesThatAreOn() {
		// The clipboard monitor starts because autoTTS is on though autoTranslate is off, the
		// floating button service does not, and the list checks the order of starts too.
		App.preferences.edit().putBoolean("showFloatingButton", false).putBoolean("isShakeEnabled", true)
				.putBoolean("autoTranslate", false).putBoolean("autoTTS", true).commit();
		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<String> started = new ArrayList<String>();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null)
			started.add(service.getComponent().getClassName());
		assertEquals(java.util.Arrays.asList(ShakeMonitor.class.getName(), ClipboardMonitor.class.getName()), started);
	}

	@Test
	public void theQuickTranslationLooksUpPreviewsSpeaksAndKeepsItsPlace() throws Exception {
		// The test expects the out-of-range left margin to be pulled back into the asserted range
		// while the top of 40 is kept. With speech operation 2 the spoken text is the word, an
		// ellipsis and the translation, as checked below; the null search result means no earlier
		// lookup is carried in.
		App.preferences.edit().putInt("translationLeftMargin", 5000).putInt("translationTopMargin", 40)
				.putInt("selectedSpeechButtonOperation", 2).commit();
		App.setSearchResult(null);
		ActivityController<TranslationActivity> controller = Robolectric.buildActivity(TranslationActivity.class).setup();
		TranslationActivity activity = controller.get();
		// Waits up to five seconds for WikiVajehActivity.dictionary to be set, since the lookups
		// below need it.
		Host.waitFor("the dictionary", () -> WikiVajehActivity.dictionary != null, 5000);
		assertTrue(broadcastActions().contains("HIDE_WIDGETS"));
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) activity.translationLayout.getLayoutParams();
		assertEquals(40, place.topMargin);
		assertTrue(place.leftMargin >= 0 && place.leftMargin < 320);

		// Typing updates both fields without a looper idle: a prefix shows its first match in the
		// preview and that match's shaped meaning in the translation.
		activity.wordEditText.setText("plain");
		assertEquals("plaintiff", activity.previewEditText.getText().toString());
		assertTrue(activity.translationText.getText().toString().contains(ArabicText.shapeArabic("\u062e\u0648\u0627\u0647\u0627\u0646")));
		// Action id 3 is EditorInfo.IME_ACTION_SEARCH; handling it copies the preview into the
		// word field.
		assertTrue(activity.onEditorAction(activity.wordEditText, 3, null));
		assertEquals("plaintiff", activity.wordEditText.getText().toString());
		// A term with no match shows the shaped no-meaning string and clears App's stored search
		// result.
		activity.wordEditText.setText("zzz");
		assertEquals(ArabicText.shapeArabic(activity.getString(R.string.widgetNoMeaningFound)), activity.translationText.getText().toString());
		assertNull(com.syrebex.wikivajeh.App.getSearchResult());
		// For Arabic input the preview is the shaped typed text followed by the further character
		// of its match.
		activity.wordEditText.setText("\u0643\u064a\u0641");
		assertEquals(ArabicText.shapeArabic("\u0643\u064a\u0641") + "\u0631", activity.previewEditText.getText().toString());

		activity.wordEditText.setText("court");
		activity.speechText(null);
		Intent spoken = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("court... " + activity.translationText.getText(), spoken.getStringExtra("WORD_FOR_TTS"));

		// The handle moves 40 pixels down, from y 50 to 90, so the top of 40 becomes the 80 saved
		// on pause; the left margin is saved as it stands after the move.
		long now = android.os.SystemClock.uptimeMillis();
		activity.dragView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		activity.dragView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 90, 0));
		int left = place.leftMargin;
		controller.pause();
		assertEquals(left, App.preferences.getInt("translationLeftMargin", -1));
		assertEquals(80, App.preferences.getInt("translationTopMargin", -1));
		assertTrue(broadcastActions().contains("UPDATE_WIDGET_STATIC_TEXT"));

		activity.openDictionaryActivity(null);
		assertEquals(WikiVajehActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// opened before the dictionary is, it still starts from the last result
		WikiVajehActivity.dictionary = null;
		TranslationActivity fresh = Robolectric.buildActivity(TranslationActivity.class).setup().get();
		// App.getSearchResult still holds the last term, so the fresh screen's translation must
		// equal the first screen's.
		assertEquals("court", App.getSearchResult().term);
		assertEquals(activity.translationText.getText().toString(), fresh.translationText.getText().toString());
	}
}
