/*
 * Exercises WikiVajehActivity through touches, typed text, key events, activity results and
 * intents, using a dictionary of 15 entries. Before each test, local servers start and
 * Host.openDictionaryScreen builds a fresh screen and waits for its load. The dictionary is a
 * static on WikiVajehActivity, so a screen opened later in a test sees whatever an earlier step
 * set it to. Time passes by idling the shadowed main looper, not by real sleeps. Helpers turn
 * taps, double taps and list rows into the events the screen handles.
 */
package com.syrebex.wikivajeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.calvatro.service.ClipboardMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

/** What the dictionary screen does, each from the touch or the host's call that starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DictionaryScreenTest {
	/**
	 * Started before the screen opens and stopped after each test.
	 */
	private StandInServer servers;
	private WikiVajehActivity activity;
	private ListView list;

	@Before
	public void open() throws Exception {
		servers = StandInServer.start();
		activity = Host.openDictionaryScreen(new Intent());
		list = activity.findViewById(R.id.dictionList);
	}

	@After
	public void close() {
		servers.stop();
	}

	/**
	 * Advances the main looper's clock by the given time, running every task that falls due in it.
	 * Typing uses 400 ms here, which is past the search delay that
	 * typingMovesTheListAndPreviewsTheTerm pins between 300 and 400 ms.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// and the frame that lays the views out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * Passes when the index is the first visible row, or when the list is scrolled to its end and
	 * the index cannot reach the top. For example, with 15 entries and rows 10 to 14 showing,
	 * index 12 passes.
	 */
	private void assertListShows(int index) {
		int first = list.getFirstVisiblePosition();
		assertTrue(first + ".." + list.getLastVisiblePosition() + " for " + index,
				first == index || (first < index && list.getLastVisiblePosition() == list.getCount() - 1));
	}

	/**
	 * Sets the whole text at once rather than key by key, then waits long enough for the delayed
	 * search to run.
	 */
	private void type(String text) {
		activity.wordEditText.setText(text);
		idle(400);
	}

	/**
	 * Scrolls the index to the top and idles so the row exists, then turns the adapter position
	 * into a child index. The view is valid only until the list scrolls again.
	 */
	private View row(int index) {
		list.setSelection(index);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	/**
	 * Coordinates 10,10 fall inside the view. The event is recycled once it has been dispatched.
	 */
	private static void touch(View view, int action, long downTime, long eventTime) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 10, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Waits past the platform double-tap timeout, so any handler holding a tap to rule out a
	 * double tap has run.
	 */
	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now);
		touch(view, MotionEvent.ACTION_UP, now, now + 10);
		idle(ViewConfiguration.getDoubleTapTimeout() + 10);
	}

	/**
	 * Two taps 60 ms apart, well inside the double-tap timeout. It idles without moving the clock
	 * forward.
	 */
	private void doubleTap(View view) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now);
		touch(view, MotionEvent.ACTION_UP, now, now + 10);
		touch(view, MotionEvent.ACTION_DOWN, now + 60, now + 60);
		touch(view, MotionEvent.ACTION_UP, now + 60, now + 70);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the latest popup's table row by row, returning each cell's icon and filling captions
	 * in the same order.
	 */
	private static ArrayList<ImageView> shownMenuIcons(ArrayList<String> captions) {
		View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		android.widget.TableLayout table = menu.findViewById(R.id.custom_menu_table);
		ArrayList<ImageView> icons = new ArrayList<ImageView>();
		for (int r = 0; r < table.getChildCount(); r++) {
			android.view.ViewGroup tableRow = (android.view.ViewGroup) table.getChildAt(r);
			for (int c = 0; c < tableRow.getChildCount(); c++) {
				icons.add(tableRow.getChildAt(c).findViewById(R.id.custom_menu_item_icon));
				captions.add(((TextView) tableRow.getChildAt(c).findViewById(R.id.custom_menu_item_caption)).getText().toString());
			}
		}
		return icons;
	}

	/**
	 * A linear scan that compares against ArabicText.shapeArabic(term), the form the entries hold.
	 * It fails the test when no entry matches.
	 */
	private int indexOf(String term) {
		for (int i = 0; i < WikiVajehActivity.dictionary.getEntryCount(); i++)
			if (WikiVajehActivity.dictionary.getEntry(i).term.equals(ArabicText.shapeArabic(term)))
				return i;
		throw new AssertionError(term);
	}

	@Test
	public void loadShowsEveryEntryAndSelectsTheFirstTimeWord() throws Exception {
		// Records the latest dialog, so the new progress dialog can be told apart from one left by
		// the screen opened in setUp.
		Dialog before = ShadowDialog.getLatestDialog();
		// With the static cleared, the second screen has no dictionary, must load one and shows a
		// progress dialog while it does.
		WikiVajehActivity.dictionary = null;
		WikiVajehActivity second = org.robolectric.Robolectric.buildActivity(WikiVajehActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog && progress != before);
		Host.waitFor("the load", () -> second.suggestionPanel != null, 10000);
		assertFalse(progress.isShowing());
		ListView secondList = second.findViewById(R.id.dictionList);
		assertEquals(15, secondList.getAdapter().getCount());
		// The list opens on the entry for "court", not at position 0.
		assertEquals(indexOf("court"), secondList.getFirstVisiblePosition());
		int first = secondList.getFirstVisiblePosition();
		// Rows alternate two backgrounds by adapter position: an odd first position gets
		// odd_item_bg and the row after it gets even_item_bg.
		assertEquals((first & 1) == 1 ? R.drawable.odd_item_bg : R.drawable.even_item_bg,
				shadowOf(secondList.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals((first & 1) == 1 ? R.drawable.even_item_bg : R.drawable.odd_item_bg,
				shadowOf(secondList.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void typingMovesTheListAndPreviewsTheTerm() throws Exception {
		tap(row(0));
		assertEquals(View.VISIBLE, activity.selectedWordPanel.getVisibility());
		activity.wordEditText.setText("juris");
		// At 300 ms nothing has changed yet; by 400 ms the list has moved and the preview shows
		// the completion.
		idle(300);
		assertEquals("", activity.wordPreviewText.getText().toString());
		idle(100);
		assertListShows(indexOf("jurisdiction"));
		assertEquals("jurisdiction", activity.wordPreviewText.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.backSpaceImage_fa).getVisibility());

		// Action id 3 is EditorInfo.IME_ACTION_SEARCH. While a preview shows, the action is
		// consumed and the text is completed to the previewed term. With no preview, at the end of
		// the test, it returns false.
		assertTrue(activity.onEditorAction(activity.wordEditText, 3, null));
		assertEquals("jurisdiction", activity.wordEditText.getText().toString());

		// The typed letters use different code points from the stored term, yet the test expects
		// the list to land on that term and preview its shaped form.
		type("\u0643\u064a\u0641\u0631");
		assertListShows(indexOf("\u06a9\u06cc\u0641\u0631"));
		assertEquals(ArabicText.shapeArabic("\u06a9\u06cc\u0641\u0631"), activity.wordPreviewText.getText().toString());

		// An exact term shows no preview, and neither does "breach of contra", though the list
		// still moves. The shorter "breach of cont" does get a preview.
		type("abandon");
		assertListShows(0);
		assertEquals("", activity.wordPreviewText.getText().toString());
		type("breach of contra");
		assertListShows(indexOf("breach of contract"));
		assertEquals("", activity.wordPreviewText.getText().toString());
		type("breach of cont");
		assertEquals("breach of contract", activity.wordPreviewText.getText().toString());

		// Backspace clears the preview and starts an animation on the area left of the edit box.
		// The animation is run to its end before checking that the mic icon has replaced the
		// backspace icon.
		activity.backSpaceClicked(null);
		assertEquals("", activity.wordPreviewText.getText().toString());
		View leftOfEdit = activity.findViewById(R.id.leftOfEditLayout);
		AnimationTime.runToEnd(leftOfEdit.getAnimation());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.micImageView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.backSpaceImage_fa).getVisibility());
		assertFalse(activity.onEditorAction(activity.wordEditText, 3, null));
	}

	@Test
	public void tapSelectsDoubleTapZoomsAndBackClosesInOrder() throws Exception {
		int appeal = indexOf("appeal");
		tap(row(appeal));
		DictionaryEntry selected = activity.suggestionPanel.selectedItem;
		assertEquals(appeal, selected.index);
		assertEquals(View.VISIBLE, activity.selectedWordPanel.getVisibility());
		assertEquals("appeal", activity.wordEditText.getText().toString());
		// The selected row gets its own background in place of the odd or even one.
		assertEquals(R.drawable.selected_item_bg, shadowOf(row(appeal).getBackground()).getCreatedFromResId());
		TextView word = activity.zoomLayout.findViewById(R.id.theWord);
		TextView phonetic = activity.zoomLayout.findViewById(R.id.thePhonetic);
		assertEquals("appeal", word.getText().toString());
		// The phonetic text is shown with a leading space.
		assertEquals(" /\u0259'pi\u02d0l/", phonetic.getText().toString());
		WebView meaning = activity.zoomLayout.findViewById(R.id.theMeaning);
		assertTrue(shadowOf(meaning).getLastLoadDataWithBaseURL().data.contains("bword://court"));

		doubleTap(row(appeal));
		assertEquals(View.VISIBLE, activity.zoomLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.zoomDimView.getVisibility());
		// The client consumes the bword link and closes the zoom at once. After 400 ms the linked
		// term is searched and the selection is cleared.
		assertTrue(shadowOf(meaning).getWebViewClient().shouldOverrideUrlLoading(meaning, "bword://court"));
		assertEquals(View.GONE, activity.zoomLayout.getVisibility());
		idle(400);
		assertEquals("court", activity.wordEditText.getText().toString());
		assertListShows(indexOf("court"));
		assertNull(activity.suggestionPanel.selectedItem);

		// Back closes one layer per press: the zoom, then the selection and its panel, then the
		// menu. Only the fourth press finishes the activity.
		doubleTap(row(appeal));
		activity.menuController.show(activity.wordEditText);
		activity.onBackPressed();
		assertEquals(View.GONE, activity.zoomLayout.getVisibility());
		assertNotNull(activity.suggestionPanel.selectedItem);
		activity.onBackPressed();
		assertNull(activity.suggestionPanel.selectedItem);
		assertEquals(View.GONE, activity.selectedWordPanel.getVisibility());
		assertTrue(activity.menuController.isShowing());
		activity.onBackPressed();
		assertFalse(activity.menuController.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void meaningsShowTheirImagesAndCategories() {
		TextView meaning = row(indexOf("court")).findViewById(R.id.theMeaning);
		ImageSpan[] images = ((Spanned) meaning.getText()).getSpans(0, meaning.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The image in the meaning is scaled to 64 pixels wide.
		assertEquals(64, images[0].getDrawable().getBounds().width());
		DictionaryEntry abandonment = WikiVajehActivity.dictionary.getEntry(indexOf("abandonment"));
		// A definition starts with a category heading in a font tag of fixed colour, its text
		// shaped.
		assertTrue(abandonment.definition.startsWith("<font color='#801B1B'>" + ArabicText.shapeArabic("\u0642\u0627\u0646\u0648\u0646 \u0640 \u0641\u0642\u0647")));
	}

	@Test
	public void copyPutsTermAndMeaningOnTheClipboard() {
		// With nothing selected, copying does nothing and shows no toast.
		activity.add2Litner(null);
		assertNull(ShadowToast.getLatestToast());
		tap(row(indexOf("arbitration")));
		activity.add2Litner(null);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		DictionaryEntry entry = activity.suggestionPanel.selectedItem;
		// The clip is the term, a blank line, then the entry's definition exactly as stored.
		assertEquals("arbitration\n\n" + entry.definition, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void voiceSearchAsksInPersianAndSearchesTheFirstResult() {
		// With checkActivities on, an unresolvable startActivity throws, so the first click, with
		// no recognizer installed, ends in the not-supported toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.speechInputClicked(null);
		assertEquals(activity.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());

		Host.install("com.example.voice", "Voice", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Intent.CATEGORY_DEFAULT, null);
		activity.speechInputClicked(null);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals("fa-IR", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("defendant");
		// Returning the recognizer's result list makes the first result the search text after the
		// usual delay.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		idle(400);
		assertEquals("defendant", activity.wordEditText.getText().toString());
		assertListShows(indexOf("defendant"));
	}

	@Test
	public void menuOpensEachScreenAndClosesByKeyOrBack() throws Exception {
		activity.menuClicked(null);
		assertTrue(activity.menuController.isShowing());
		assertEquals(View.VISIBLE, activity.menuDimView.getVisibility());
		assertTrue(activity.menuToggleButton.isChecked());
		ArrayList<String> captions = new ArrayList<String>();
		ArrayList<ImageView> icons = shownMenuIcons(captions);
		// The menu has four items, and the first caption is the shaped contact-us title.
		assertEquals(4, icons.size());
		assertEquals(ArabicText.shapeArabic(activity.getString(R.string.contactUsTitle)), captions.get(0));
		for (ImageView icon : icons)
			assertNotNull(icon.getDrawable());
		String[] screens = { "menu.activities.Feedback", "menu.activities.AboutActivity", "menu.activities.Help", "menu.activities.SettingsActivity" };
		// Each click closes the menu, so it is reopened before every item after the first and its
		// icons are read again from the latest popup.
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				activity.menuClicked(null);
				icons = shownMenuIcons(new ArrayList<String>());
			}
			icons.get(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(activity.menuController.isShowing());
			assertEquals(View.GONE, activity.menuDimView.getVisibility());
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screens[i], started.intent.getComponent().getClassName());
			// Only the settings screen is checked for request code 123456, the code
			// resultsEnableSpeechRestartAndReload sends back.
			if (i == 3)
				assertEquals(123456, started.requestCode);
		}
		// The menu key toggles the menu: the first press opens it and the second closes it.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.menuController.isShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.menuController.isShowing());

		// a menu shown with no items stays hidden and can still be filled
		com.pelderen.GridPopupMenu empty = new com.pelderen.GridPopupMenu(activity, null);
		empty.show(activity.wordEditText);
		assertFalse(empty.isShowing());
		empty.setItems(new ArrayList());
	}

	@Test
	public void resultsEnableSpeechRestartAndReload() throws Exception {
		App.preferences.edit().putBoolean("isTTSEnabled", false).commit();
		// Request 6 with result 1 turns speech on in preferences.
		activity.onActivityResult(6, 1, null);
		assertTrue(App.preferences.getBoolean("isTTSEnabled", false));

		// Request 123456 with result 123457 restarts the screen: it starts a new WikiVajehActivity
		// and this one finishes.
		activity.onActivityResult(123456, 123457, null);
		assertEquals(WikiVajehActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		WikiVajehActivity other = Host.openDictionaryScreen(new Intent());
		WordDictionary loaded = WikiVajehActivity.dictionary;
		// Request 1238 with OK drops the static dictionary, so the restarted screen loads again.
		other.onActivityResult(1238, Activity.RESULT_OK, null);
		assertNull(WikiVajehActivity.dictionary);
		assertEquals(WikiVajehActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	@Test
	public void aSelectedDatabaseIsSavedAndLoaded() throws Exception {
		WordDictionary before = WikiVajehActivity.dictionary;
		// The extra names a database package; the test expects it saved in preferences and a new
		// dictionary loaded from it.
		WikiVajehActivity switched = org.robolectric.Robolectric.buildActivity(WikiVajehActivity.class,
				new Intent().putExtra("selectedDatabasePackageName", "com.dadestan.lawterminology")).setup().get();
		Host.waitFor("the reload", () -> switched.suggestionPanel != null, 10000);
		assertEquals("com.dadestan.lawterminology", App.preferences.getString("selectedDatabasePackageName", null));
		assertTrue(WikiVajehActivity.dictionary != before);
		assertEquals("com.dadestan.lawterminology", WikiVajehActivity.dictionary.packageName);

		// a package that isn't installed loads nothing: the panel stands in for the list
		App.setSearchResult(null);
		WikiVajehActivity missing = org.robolectric.Robolectric.buildActivity(WikiVajehActivity.class,
				new Intent().putExtra("selectedDatabasePackageName", "com.example.missing")).setup().get();
		// The wait is on the list's visibility, the change this failed load is expected to make.
		Host.waitFor("the failed load", () -> missing.dictionaryList.getVisibility() == View.GONE, 10000);
		assertNull(WikiVajehActivity.dictionary);
		assertEquals(View.VISIBLE, missing.selectedWordPanel.getVisibility());
	}

	@Test
	public void loadRestartsTheEnabledServices() throws Exception {
		App.preferences.edit().putBoolean("autoTTS", true).putBoolean("isShakeEnabled", false)
				.putBoolean("showFloatingButton", false).commit();
		// Cleared first, so only the services the new screen starts are counted.
		shadowOf(activity.getApplication()).clearStartedServices();
		WikiVajehActivity loaded = Host.openDictionaryScreen(new Intent());
		ArrayList<String> started = new ArrayList<String>();
		Intent service;
		while ((service = shadowOf(loaded.getApplication()).getNextStartedService()) != null)
			started.add(service.getComponent().getClassName());
		// With these preferences, only ClipboardMonitor is started, and at least one service is
		// stopped.
		assertEquals(java.util.Collections.singletonList(ClipboardMonitor.class.getName()), started);
		assertTrue(shadowOf(loaded.getApplication()).getNextStoppedService() != null);
		assertEquals(15, loaded.dictionaryList.getAdapter().getCount());
		assertFalse(loaded.isFinishing());
	}

	@Test
	public void findWordIndexFindsEveryTermAndTheNearestBetweenThem() {
		WordDictionary dictionary = WikiVajehActivity.dictionary;
		for (int i = 0; i < dictionary.getEntryCount(); i++)
			assertEquals(dictionary.getEntry(i).term, i, dictionary.findWordIndex(dictionary.getEntry(i).term));
		assertEquals(indexOf("appeal"), dictionary.findWordIndex("APPEAL"));
		int breach = indexOf("breach of contract");
		int found = dictionary.findWordIndex("breach");
		// "breach" falls just before "breach of contract", so either that entry or the one before
		// it is accepted as the nearest.
		assertTrue(found == breach || found == breach - 1);
		// A null word gives index 0, and indexes out of range give a null entry instead of
		// throwing.
		assertEquals(0, dictionary.findWordIndex(null));
		assertNull(dictionary.getEntry(-1));
		assertNull(dictionary.getEntry(dictionary.getEntryCount()));
	}

	@Test
	public void entriesSplitIntoTheirFields() {
		DictionaryEntry bonaFide = WikiVajehActivity.dictionary.getEntry(indexOf("bona fide"));
		assertEquals("bona fide (Latin)", bonaFide.source);
		assertNull(bonaFide.pronunciation);
		// With a source and no pronunciation, the row's word shows the source text.
		assertEquals("bona fide (Latin)", ((TextView) row(bonaFide.index).findViewById(R.id.theWord)).getText().toString());
		DictionaryEntry appeal = WikiVajehActivity.dictionary.getEntry(indexOf("appeal"));
		assertEquals("The defendant filed an appeal.", appeal.example);
		assertNull(appeal.source);
		DictionaryEntry law = WikiVajehActivity.dictionary.getEntry(indexOf("\u0642\u0627\u0646\u0648\u0646"));
		assertEquals(" /ghaanoon/", law.pronunciation);
		assertEquals("law; statute", law.definition);
		// Semicolons in the definition become line breaks on the row, and the continue marker is
		// hidden.
		assertEquals("law\nstatute", ((TextView) row(law.index).findViewById(R.id.theMeaning)).getText().toString());
		assertEquals(View.GONE, row(law.index).findViewById(R.id.theContinue).getVisibility());
	}
}
