/*
 * Exercises the home-screen widget, its lookup dialog and its speaker under Robolectric. Setup
 * starts a new process, clears the last search result, opens the dictionary screen only if no
 * dictionary is loaded yet, marks the app as not in the foreground, and places one widget.
 * Broadcasts update or hide the widget, and its buttons start the main screen, a sample screen or
 * speech. The sample screen turns the widget's on-screen bounds into the margins App stores, and
 * WidgetDialogActivity reads those margins to place its frame.
 */
package com.syrebex.wikivajeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget as a launcher places it, its lookup dialog and its speaker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	private int widget;

	@Before
	public void place() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		// No search result, so the widget starts by showing its "Search" text.
		App.setSearchResult(null);
		if (WikiVajehActivity.dictionary == null)
			Host.openDictionaryScreen(new Intent());
		// Starting outside the foreground lets the first test show that a hide request is ignored
		// until the app is in front.
		App.setForeground(false);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widget = widgets.createWidget(DictionWidgetProvider.class, R.layout.widgetlayout);
	}

	/**
	 * The word is read from the views the host last applied to this widget id.
	 */
	private String widgetWord() {
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.widgettextview)).getText().toString();
	}

	@Test
	public void theWidgetShowsTheLastWordAndHidesWhileADialogIsInFront() throws Exception {
		app.sendBroadcast(new Intent("UPDATE_WIDGET_STATIC_TEXT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Search", widgetWord());
		App.setSearchResult(WikiVajehActivity.dictionary.getEntry(8));
		app.sendBroadcast(new Intent("UPDATE_WIDGET_STATIC_TEXT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("defendant", widgetWord());

		app.sendBroadcast(new Intent("HIDE_WIDGETS"));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// With the app not in front, the hide request leaves the text view in place, even after
		// 500 ms.
		assertNotNull(widgets.getViewFor(widget).findViewById(R.id.widgettextview));

		App.setForeground(true);
		app.sendBroadcast(new Intent("HIDE_WIDGETS"));
		shadowOf(Looper.getMainLooper()).idle();
		// In front, the widget is redrawn without its text view; the test waits up to 3 s for
		// that.
		Host.waitFor("the hidden widget", () -> widgets.getViewFor(widget).findViewById(R.id.widgettextview) == null, 3000);
	}

	@Test
	public void theWidgetsButtonsOpenTheDialogTheDictionaryAndSpeak() throws Exception {
		widgets.getViewFor(widget).findViewById(R.id.openDictionary).performClick();
		assertEquals(WikiVajehActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		widgets.getViewFor(widget).findViewById(R.id.widgettextview).performClick();
		Intent sample = shadowOf(app).getNextStartedActivity();
		assertEquals(SampleActivity.class.getName(), sample.getComponent().getClassName());

		App.preferences.edit().putInt("selectedTTSType", 1).putBoolean("isTTSEnabled", true).commit();
		// The speaker speaks the last search result's term, entry 10, with the device engine.
		App.setSearchResult(WikiVajehActivity.dictionary.getEntry(10));
		widgets.getViewFor(widget).findViewById(R.id.speaker).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("plaintiff", shadowOf(Host.engineReady()).getLastSpokenText());
	}

	@Test
	public void theSampleScreenMeasuresTheWidgetAndOpensTheDialogOverIt() throws Exception {
		Intent clicked = new Intent(app, SampleActivity.class).setAction("WIDGET_TEXTVIEW_CLICKED");
		// These bounds are the widget's place on screen, as a launcher reports it in the click
		// intent.
		clicked.setSourceBounds(new Rect(40, 300, 280, 340));
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class, clicked).setup();
		Intent dialog = Host.nextStarted(controller.get(), 2000);
		assertEquals(WidgetDialogActivity.class.getName(), dialog.getComponent().getClassName());
		View image = controller.get().findViewById(R.id.fullimage);
		controller.pause();
		// The left margin is the bounds' left minus 320 less the image's measured width: with an
		// image 200 wide, 40 - 120 = -80.
		assertEquals(40 - (320 - image.getMeasuredWidth()), App.getLeftMargin());
		// The top uses the display height the same way: 300 minus the screen height less the
		// image's measured height.
		assertEquals(300 - (app.getResources().getDisplayMetrics().heightPixels - image.getMeasuredHeight()), App.getTopMargin());
		// The sample screen finishes on pause, leaving only the dialog.
		assertTrue(controller.get().isFinishing());

		WidgetDialogActivity over = Robolectric.buildActivity(WidgetDialogActivity.class, dialog).setup().get();
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) over.mainLayout.getLayoutParams();
		assertEquals(App.getLeftMargin(), place.leftMargin);
		assertEquals(App.getTopMargin(), place.topMargin);

		// A left margin of -1 means none is stored, so the dialog centres itself horizontally and
		// takes its top from the saved preference, ignoring the saved left of -20.
		App.setLeftMargin(-1);
		App.preferences.edit().putInt("translationLeftMargin", -20).putInt("translationTopMargin", 30).commit();
		WidgetDialogActivity centred = Robolectric.buildActivity(WidgetDialogActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		place = (RelativeLayout.LayoutParams) centred.mainLayout.getLayoutParams();
		assertEquals((320 - centred.mainLayout.getMeasuredWidth()) / 2, place.leftMargin);
		assertEquals(30, place.topMargin);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		// After 20 ms on the main loop the frame is laid out at its top margin of 30.
		assertEquals(30, centred.mainLayout.getTop());
	}

	@Test
	public void theDialogLooksUpAsYouTypeSpeaksOpensClosesAndMoves() throws Exception {
		App.preferences.edit().putInt("selectedSpeechButtonOperation", 0).commit();
		App.setLeftMargin(10);
		App.setTopMargin(20);
		ActivityController<WidgetDialogActivity> controller = Robolectric.buildActivity(WidgetDialogActivity.class).setup();
		WidgetDialogActivity dialog = controller.get();
		EditText word = dialog.findViewById(R.id.theWordEditText);
		EditText preview = dialog.findViewById(R.id.theWordPreviewEditText);
		TextView meaning = dialog.findViewById(R.id.theMeaningTextView);
		assertEquals(ArabicText.shapeArabic(dialog.getString(R.string.widgetHelp)), meaning.getText().toString());
		assertEquals(dialog.getString(R.string.search), preview.getText().toString());
		// Opening the dialog broadcasts HIDE_WIDGETS.
		assertTrue(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction().equals("HIDE_WIDGETS"));

		word.setText("arbit");
		// Typing a prefix previews the first matching term and shows its meaning.
		assertEquals("arbitration", preview.getText().toString());
		assertEquals(ArabicText.shapeArabic("\u062f\u0627\u0648\u0631\u06cc"), meaning.getText().toString());
		// Action 3 is the search action: it fills the box with the previewed term and returns
		// true; with no match it returns false.
		assertTrue(dialog.onEditorAction(word, 3, null));
		assertEquals("arbitration", word.getText().toString());
		word.setText("zzz");
		assertEquals(ArabicText.shapeArabic(dialog.getString(R.string.widgetNoMeaningFound)), meaning.getText().toString());
		assertFalse(dialog.onEditorAction(word, 3, null));

		word.setText("tort");
		dialog.findViewById(R.id.speakerButton).performClick();
		// The speaker sends the typed word to TTSReceiver in WORD_FOR_TTS.
		Intent spoken = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(TTSReceiver.class.getName(), spoken.getComponent().getClassName());
		assertEquals("tort", spoken.getStringExtra("WORD_FOR_TTS"));

		// grabbed by its frame, through the window's view tree
		int[] frame = new int[2];
		dialog.mainLayout.getLocationInWindow(frame);
		View root = dialog.getWindow().getDecorView();
		long now = android.os.SystemClock.uptimeMillis();
		// A press 2 px inside the frame and a move of 30 by 20 shift the margins from 10 and 20 to
		// 40 and 40.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, frame[0] + 2, frame[1] + 2, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, frame[0] + 32, frame[1] + 22, 0));
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) dialog.mainLayout.getLayoutParams();
		assertEquals(40, place.leftMargin);
		assertEquals(40, place.topMargin);

		controller.pause();
		// Pausing asks the widget to refresh its word.
		assertEquals("UPDATE_WIDGET_STATIC_TEXT", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		dialog.findViewById(R.id.openDictionaryButton).performClick();
		assertEquals(WikiVajehActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		WidgetDialogActivity other = Robolectric.buildActivity(WidgetDialogActivity.class).setup().get();
		other.findViewById(R.id.finishButton).performClick();
		assertTrue(other.isFinishing());

		// Opened from the recent apps list, the dialog sends the user to the launcher trampoline
		// and finishes.
		WidgetDialogActivity fromHistory = Robolectric.buildActivity(WidgetDialogActivity.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup().get();
		assertEquals(WikiVajehLauncher.class.getName(), shadowOf(fromHistory).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fromHistory.isFinishing());
	}
}
