/*
 * Checks the settings screen, the language and font-size preferences as other screens read them,
 * the market buttons and the intents they start, and AppListActivity's app list stored in
 * floatingApps.txt. Each test calls Host.newProcess first. Preferences are read and written
 * through App.preferences, and packages are added with Host.install before the screen that queries
 * them is built. Screens are built with Robolectric and driven through click handlers or
 * performClick. Results are then read from preferences, started intents, result codes or the saved
 * file.
 */
package menu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/** The settings screen, its language and font size, its market buttons, and the floating app list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	@Test
	public void backSavesEverySettingTheScreenOffers() {
		// Preferences are cleared so every toggle starts off; the app list edit button stays
		// disabled until the floating window toggle is on.
		App.preferences.edit().clear().commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(settings.appListEditButton.isEnabled());
		settings.floatingWindowToggle.performClick();
		assertTrue(settings.appListEditButton.isEnabled());
		settings.clipboardToggle.performClick();
		settings.speechClipboardToggle.performClick();
		settings.shakingToggle.performClick();
		// The sensing level seek bar is enabled only after shaking is turned on.
		assertTrue(settings.sensingLevelSeekBar.isEnabled());
		settings.sensingLevelSeekBar.setProgress(40);
		settings.langSelectorUsClicked(null);
		settings.fontLargeBtnClicked(null);
		settings.speechOnlineBtnClicked(settings.findViewById(R.id.speech_mode_layout));
		settings.speechBehaviorSpinner.setSelection(2);
		// Back saves the settings, sets result code 123457 and finishes the screen.
		settings.onBackPressed();
		assertEquals(123457, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		assertTrue(App.preferences.getBoolean("showFloatingButton", false));
		assertTrue(App.preferences.getBoolean("autoTranslate", false));
		assertTrue(App.preferences.getBoolean("autoTTS", false));
		assertTrue(App.preferences.getBoolean("isShakeEnabled", false));
		assertEquals(40, App.preferences.getInt("sensingLevel", 0));
		// Each choice is stored as an index: the US language button stores 1, the large font
		// button 4, the online speech button 2 as the TTS type, and spinner position 2 as the
		// speech button operation.
		assertEquals(1, App.preferences.getInt("selectedLanguage", 0));
		assertEquals(4, App.preferences.getInt("selectedFontSize", 0));
		assertEquals(2, App.preferences.getInt("selectedTTSType", 0));
		assertEquals(2, App.preferences.getInt("selectedSpeechButtonOperation", 0));

		// A second screen, built from the saved preferences, shows the same toggles, spinner
		// position and speech mode, with the online speech drawable as the mode background.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(again.floatingWindowToggle.isChecked() && again.clipboardToggle.isChecked() && again.speechClipboardToggle.isChecked());
		assertEquals(2, again.speechBehaviorSpinner.getSelectedItemPosition());
		assertEquals(2, again.selectedSpeechMode);
		assertEquals(R.drawable.speech_online, shadowOf(again.speechModeLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theLanguageSettingPicksTheScreensStrings() {
		// Language 1 makes Help load its English text; language 0 sets the locale to fa and shows
		// text without the English phrase.
		App.preferences.edit().putInt("selectedLanguage", 1).commit();
		Help english = Robolectric.buildActivity(Help.class).setup().get();
		assertTrue(((TextView) english.findViewById(R.id.helpTextView)).getText().toString().startsWith("Type a word"));
		App.preferences.edit().putInt("selectedLanguage", 0).commit();
		Help persian = Robolectric.buildActivity(Help.class).setup().get();
		assertFalse(((TextView) persian.findViewById(R.id.helpTextView)).getText().toString().contains("Type a word"));
		assertEquals("fa", persian.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void theFontSizeSettingSizesTheList() throws Exception {
		// Opens the dictionary screen once with font size 1 and once with 4, reading the text size
		// of the first row's word each time.
		float[] sizes = new float[2];
		int[] choices = { 1, 4 };
		for (int i = 0; i < 2; i++) {
			App.preferences.edit().putInt("selectedFontSize", choices[i]).commit();
			ListView list = Host.openDictionaryScreen(new Intent()).findViewById(R.id.dictionList);
			sizes[i] = ((TextView) list.getChildAt(0).findViewById(R.id.theWord)).getTextSize();
		}
		// Compared as a ratio, 21 to 33 within 0.01, so any scale shared by both sizes cancels
		// out.
		assertEquals(21f / 33f, sizes[0] / sizes[1], 0.01f);
	}

	@Test
	public void theMarketButtonsOpenTheirPagesThroughTheChooser() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Choosing Android speech makes the TTS install button visible.
		settings.speechAndroidBtnClicked(null);
		View ttsInstall = settings.findViewById(R.id.tts_install_btn);
		assertEquals(View.VISIBLE, ttsInstall.getVisibility());
		ttsInstall.performClick();
		// With no app handling market links, the click only toasts "No Activity Found!".
		assertEquals("No Activity Found!", ShadowToast.getTextOfLatestToast());

		// With one market app installed, the same click starts the market details page for
		// com.google.android.tts for a result.
		Host.install("com.example.market", "Market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
		ttsInstall.performClick();
		Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("market://details?id=com.google.android.tts", opened.getDataString());

		// A second market app makes add_dic_btn show a chooser listing both; picking item 1 starts
		// the market search with a set component and request code 1234.
		Host.install("com.example.store", "Store", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
		settings.findViewById(R.id.add_dic_btn).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult picked = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("market://search?q=pname:com.dadestan", picked.intent.getDataString());
		assertEquals(1234, picked.requestCode);
		assertTrue(picked.intent.getComponent() != null);
	}

	@Test
	public void theAppListShowsLaunchersCheckedFromTheFileAndOkWritesIt() throws Exception {
		// Two launcher apps and one home app are installed; the list shows all three, sorted by
		// label.
		Host.install("com.android.chrome", "Chrome", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		Host.install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		Host.install("com.example.home", "Home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);
		// Without floatingApps.txt the list starts from its defaults: Chrome and Home selected,
		// Notes not.
		RuntimeEnvironment.getApplication().deleteFile("floatingApps.txt");
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
		// The apps are not loaded when setup returns, so the test waits until both the list and
		// its adapter are set.
		Host.waitFor("the app list", () -> list.apps != null && ((ListView) list.findViewById(R.id.appListView)).getAdapter() != null, 5000);
		List<String> shown = new ArrayList<String>();
		for (app.picker.AppEntry entry : list.apps)
			shown.add(entry.label + "=" + entry.selected);
		assertEquals(java.util.Arrays.asList("Chrome=true", "Home=true", "Notes=false"), shown);

		ListView view = list.findViewById(R.id.appListView);
		// Idling the main looper lays out the rows so getChildAt returns them; clicking rows 0 and
		// 2 turns Chrome off and Notes on.
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) view.getChildAt(0).findViewById(R.id.titleCheckBox)).performClick();
		((CheckBox) view.getChildAt(2).findViewById(R.id.titleCheckBox)).performClick();
		// OK writes the selected packages as an int count followed by one UTF string each, in list
		// order, and returns RESULT_OK.
		list.okClicked(null);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		DataInputStream saved = new DataInputStream(list.openFileInput("floatingApps.txt"));
		assertEquals(2, saved.readInt());
		assertEquals("com.example.home", saved.readUTF());
		assertEquals("com.example.notes", saved.readUTF());
		saved.close();

		// Reopening reads the file back, so Chrome is now unchecked and Home and Notes are
		// checked; cancel returns RESULT_CANCELED and finishes.
		AppListActivity reopened = Robolectric.buildActivity(AppListActivity.class).setup().get();
		Host.waitFor("the app list", () -> reopened.apps != null && ((ListView) reopened.findViewById(R.id.appListView)).getAdapter() != null, 5000);
		assertFalse(reopened.apps.get(0).selected);
		assertTrue(reopened.apps.get(1).selected && reopened.apps.get(2).selected);
		reopened.cancelClicked(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reopened).getResultCode());
		assertTrue(reopened.isFinishing());

		// Built only up to create, the screen already shows a dialog; cancelling it finishes the
		// activity, and the wait lets the app loading end before the test does.
		AppListActivity cancelled = Robolectric.buildActivity(AppListActivity.class).create().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		Host.waitFor("the loader", () -> cancelled.apps != null, 5000);
	}
}
