/*
 * Main dictionary screen. Each edit of the search field flips the mic and clear icons and
 * reschedules a delayed SearchTask, which positions the list and the completion preview using the
 * static dictionary that other classes also read. A grid popup menu opens the settings, feedback,
 * about and help screens. onActivityResult handles results from settings, speech recognition, the
 * TTS data check and a dictionary reload, some of which restart the activity. Spoken output may
 * turn a romanized pronunciation into an SSML phoneme request through a character table that is
 * loaded once from assets.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.CommonUtils;
import com.syrebex.ShakeMonitor;
import com.syrebex.TouchableRelativeLayout;
import com.calvatro.service.ClipboardMonitor;
import com.calvatro.service.FloatingButtonService;
import com.pelderen.GridPopupMenu;
import com.pelderen.ItemSelectListener;
import com.pelderen.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import menu.activities.AboutActivity;
import menu.activities.Feedback;
import menu.activities.Help;
import menu.activities.SettingsActivity;

public class WikiVajehActivity extends Activity implements
		TextWatcher, TextView.OnEditorActionListener, ItemSelectListener {
	/**
	 * Guards downloadRequested and downloadRunning, which onActivityResult checks and sets
	 * together.
	 */
	private static final Object downloadLock = new Object();
	private static boolean downloadRunning = false;
	private static boolean downloadRequested = false;
	/**
	 * Maps a character to its replacement string. It is static, filled on the first toSsml call
	 * from the ipa.txt asset and shared by every instance.
	 */
	private static Hashtable phoneticMap;
	/**
	 * Dictionary shared with SearchTask and WordLinkWebViewClient, both of which skip work while
	 * it is null; onActivityResult closes it and sets it to null before a restart.
	 */
	public static WordDictionary dictionary;
	private ImageView backSpaceImage;
	private ImageView micImageView;
	ToggleButton menuToggleButton;

	RelativeLayout selectedWordPanel;
	/**
	 * Suggestion adapter whose selectedItem is the entry currently shown; both may be null, so
	 * every caller checks them first.
	 */
	DictionListAdapter suggestionPanel;
	ListView dictionaryList;
	private RelativeLayout editLayout;
	SpeechManager speechPlayer;
	ToggleButton speechToggleButton;
	ImageView speechGlowImage;
	FrameLayout speechGlowFrame;
	TouchableRelativeLayout zoomLayout;
	/**
	 * Holds the completion SearchTask builds; onEditorAction copies it into wordEditText.
	 */
	EditText wordPreviewText;
	EditText wordEditText;
	View zoomDimView;
	View menuDimView;
	GridPopupMenu menuController;
	/**
	 * Folder taken from the TTS check result, where the voice file is looked for.
	 */
	private String dataRoot = "";
	/**
	 * Links speechInputClicked to its recognition result in onActivityResult.
	 */
	private final int speechRequestCode = 100;
	/**
	 * Set when recognition is launched, so the following onResume skips the select-all it would
	 * otherwise schedule.
	 */
	private boolean speechStarted = false;

	/**
	 * Posts SelectAllTask to run after 300 ms on the looper of the calling thread.
	 */
	final void scheduleSelectAll() {
		new Handler().postDelayed(selectAllTask, 300);
	}

	private Runnable selectAllTask = new SelectAllTask(this);

	/**
	 * Builds an SSML speak document from a romanized pronunciation. Digraphs and then single
	 * letters are rewritten to IPA-like symbols. Each symbol found in phoneticMap is replaced by
	 * its mapped string, written as decimal character entities, and every other character passes
	 * through unchanged.
	 */
	private String toSsml(final String pronunciation) {
		InputStream ipaStream = null;
		// ipa.txt holds pairs of lines: the first character of one line is the key and the next
		// line is its value, so an odd line count throws out of the loop on sample[i + 1].
		if (phoneticMap == null) {
			try {
				ipaStream = getAssets().open("ipa.txt");
				byte[] keyMap = new byte[ipaStream.available()];
				ipaStream.read(keyMap);
				ipaStream.close();
				String[] sample = (new String(keyMap, "utf8")).split("\n");
				phoneticMap = new Hashtable();
				for (int i = 0; i < sample.length; i += 2)
					phoneticMap.put(sample[i].charAt(0), sample[i + 1]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		StringBuilder output = new StringBuilder();

		// Order matters: digraphs are rewritten before single letters, so "sh" becomes ʃ rather
		// than s plus ɦ, and "aa" becomes ʌ before the lone-a rule applies. Example: "/shir/"
		// becomes "shir", then "ʃir", then "ʃɪr", then "ʃɪɽ".
		String pron = pronunciation.trim().replace("/", "").toLowerCase()
				.replace("sh", "ʃ").replace("oo", "uː").replace("kh", "k")
				.replace("ch", "tʃ").replace("zh", "ʒ").replace("gh", "ɣ")
				.replace("'i", "ɪə").replace("'e", "ɜː").replace("ā", "ʌ")
				.replace("aa", "ʌ").replace("j", "dʒ").replace("y", "j")
				.replace("a", "æ").replace("o", "əʊ").replace("i", "ɪ")
				.replace("e", "ɜː").replace("h", "ɦ").replace("'", "")
				.replace("`", "ʕ˞").replace("r", "ɽ");
		// A trailing ɦ is turned back into plain h.
		if (pron.endsWith("ɦ"))
			pron = pron.substring(0, pron.length() - 1) + "h";

		for (char p : pron.toCharArray()) {
			// The char autoboxes to a Character, which matches the keys stored with charAt(0).
			final String val = (String) phoneticMap.get(p);
			if (val != null) {
				for (char v : val.toCharArray()) {
					output.append("&#");
					// Each char becomes a decimal entity; for example, 'ʃ' (U+0283) becomes
					// "&#643;".
					output.append(Integer.valueOf(v).toString());
					output.append(";");
				}
				continue;
			}

			output.append(p);
		}

		return "<speak xml:lang=\"en-US\"> " +
				"<phoneme alphabet=\"xsampa\" ph=\"" + output.toString()
				+ "\"/>" + "." +
				"</speak>";
	}

	/**
	 * Builds four entries, each with a shaped caption, an icon and a tag that onItemSelected
	 * switches on: 1 settings, 2 contact, 3 about, 4 help. Every call replaces menuController with
	 * a new popup. Items are set only while it is hidden, and a failure is shown in an alert
	 * instead of propagating.
	 */
	private void setupMenu() {
		menuController = new GridPopupMenu(this, this);
		menuController.setOnShowListener(new ToggleAnimationRunnable(this));

		ArrayList list = new ArrayList();

		MenuItem menuItem = new MenuItem();
		menuItem.setCaption(ArabicText.shapeArabic(getString(R.string.contactUsTitle)));
		menuItem.setIconResId(R.drawable.menu_icon_contact);
		menuItem.setItemTag(2);
		list.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setCaption(ArabicText.shapeArabic(getString(R.string.aboutTitle)));
		menuItem.setIconResId(R.drawable.menu_icon_info);
		menuItem.setItemTag(3);
		list.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setCaption(ArabicText.shapeArabic(getString(R.string.helpTitle)));
		menuItem.setIconResId(R.drawable.menu_icon_help);
		menuItem.setItemTag(4);
		list.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setCaption(ArabicText.shapeArabic(getString(R.string.settingsTitle)));
		menuItem.setIconResId(R.drawable.menu_icon_settings);
		menuItem.setItemTag(1);
		list.add(menuItem);


		if (!menuController.isShowing()) {
			try {
				menuController.setItems(list);
			} catch (Exception e) {
				AlertDialog.Builder d = new AlertDialog.Builder(this);
				d.setTitle("!");
				d.setMessage(e.getMessage());
				d.show();
			}
		}
	}

	/**
	 * Hides the popup when it is shown; otherwise it hides the soft keyboard first and then
	 * anchors the popup to the search field.
	 */
	private void toggleMenu() {
		if (menuController.isShowing())
			menuController.hide();
		else {
			CommonUtils.hideKeyboard(this);
			menuController.show(wordEditText);
		}
	}

	/**
	 * Shows the clear icon when the field has text and the mic icon when it is empty. The flip
	 * animation runs only when the visible icon actually changes; otherwise the other icon is just
	 * kept hidden or shown. The preview is cleared on every call, so stale completions never
	 * remain.
	 */
	private void updateClearButton() {
		String word = wordEditText.getText().toString();
		wordPreviewText.setText("");

		if (word.length() > 0) {
			if (backSpaceImage.getVisibility() != View.VISIBLE) {
				FlipAnimation flipAnimation = new FlipAnimation(micImageView,
						backSpaceImage);
				findViewById(R.id.leftOfEditLayout)
						.startAnimation(flipAnimation);
			} else
				micImageView.setVisibility(View.GONE);
		} else {
			if (backSpaceImage.getVisibility() == View.VISIBLE) {
				FlipAnimation flipAnimation = new FlipAnimation(
						backSpaceImage, micImageView);
				findViewById(R.id.leftOfEditLayout)
						.startAnimation(flipAnimation);
			} else {
				micImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Starts the clipboard monitor when automatic translation or speech is enabled
	static void startClipboardMonitor(WikiVajehActivity activity) {
		// startService returns null when no such service exists, and that case is logged; when
		// both preferences are off, no start is attempted.
		if ((App.preferences.getBoolean("autoTranslate", false) || App.preferences.getBoolean("autoTTS", false))
				&& activity.startService(new Intent(activity, ClipboardMonitor.class)) == null) {
			Log.e("CalvaTro", "Can't start service " + ClipboardMonitor.class.getName());
		}
	}

	/**
	 * Stopping before starting restarts the shake service so it picks up the current preference;
	 * it stays stopped when shaking is disabled.
	 */
	static void restartShakeMonitor(WikiVajehActivity activity) {
		activity.stopService(new Intent(activity, ShakeMonitor.class));
		if (App.preferences.getBoolean("isShakeEnabled", false)) {
			activity.startService(new Intent(activity, ShakeMonitor.class));
		}
	}

	/**
	 * Same stop-then-start pattern for the floating button service, keyed on showFloatingButton.
	 */
	static void restartFloatingButtonService(WikiVajehActivity activity) {
		activity.stopService(new Intent(activity, FloatingButtonService.class));
		if (App.preferences.getBoolean("showFloatingButton", false)) {
			activity.startService(new Intent(activity, FloatingButtonService.class));
		}
	}

	/**
	 * Rebuilds the meaning view to match the dictionary charset: utf-8 dictionaries get a WebView
	 * with JavaScript and bword link handling, and all others get a scrolling TextView. Both carry
	 * the id theMeaning. The old child is removed first because a ScrollView holds only one child.
	 * The method also installs the double-tap action that hides the zoom layer.
	 */
	public final void setupMeaningView() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.theMeaningScrollView);
		scrollView.removeAllViews();
		if (dictionary != null && "utf-8".equals(dictionary.charset)) {
			// WebKit view
			final WebView web = new WebView(WikiVajehActivity.this);
			web.setId(R.id.theMeaning);
			scrollView.addView(web, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WordLinkWebViewClient(this));
		} else {
			// Old fashioned TextView
			final TextView tv = new TextView(WikiVajehActivity.this);
			tv.setId(R.id.theMeaning);
			tv.setTextColor(Color.rgb(53, 53, 53));
			tv.setMovementMethod(new ScrollingMovementMethod());
			scrollView.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		zoomLayout.setDoubleTapAction(new ZoomHideTask(this));
	}

    // The item id identifies the menu action
    @Override
    public void onItemSelected(MenuItem item) {
        // Settings is started for a result with request code 123456, which onActivityResult pairs
        // with result 123457. The other screens are started plainly, and setupMenu rebuilds the
        // popup after each choice.
        switch (item.getItemTag()) {

            case 1:{
                setupMenu();
                Intent intent = new Intent(this.getBaseContext(), SettingsActivity.class);
                startActivityForResult(intent, 123456);
                break;
            }
            case 2: {
                Intent LAUNCH_FeedBack = new Intent(getApplicationContext(), Feedback.class);
                startActivity(LAUNCH_FeedBack);
                setupMenu();
                break;
            }
            case 3:{
                Intent LAUNCH_AboutActivity = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(LAUNCH_AboutActivity);
                setupMenu();
                break;
            }
            case 4:{
                Intent LAUNCH_Help= new Intent(getApplicationContext(), Help.class);
                startActivity(LAUNCH_Help);
                setupMenu();
                break;
            }
        }
    }

	/**
	 * Detaching this watcher around setText keeps afterTextChanged from firing, so no search is
	 * scheduled; the cursor is placed at the end.
	 */
	public final void setSearchText(String text) {
		wordEditText.removeTextChangedListener(this);
		wordEditText.setText(text);
		wordEditText.setSelection(text.length());
		wordEditText.addTextChangedListener(this);
		wordPreviewText.setText("");
		updateClearButton();
	}

	/**
	 * Copies the selected entry's term and definition to the clipboard, with <br> turned into
	 * newlines and a blank line between them; does nothing when there is no selection.
	 */
	public void add2Litner(View v) {
		if (suggestionPanel != null && suggestionPanel.selectedItem != null) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard
					.setText(suggestionPanel.selectedItem.term
							.replace("<br>", "\n")
							+ "\n\n"
							+ suggestionPanel.selectedItem.definition.replace(
									"<br>", "\n"));
			Toast.makeText(
					WikiVajehActivity.this,
					ArabicText.shapeArabic(getString(R.string.selectedItemWasCopiedtoClipboard)),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Each edit cancels the pending SearchTask and posts it again, so the search runs only after
	 * 400 ms with no further typing.
	 */
	public synchronized void afterTextChanged(Editable s) {
		updateClearButton();
		handler.removeCallbacks(searchTask);
		handler.postDelayed(searchTask, 400);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so the posted searches run
	 * on that thread.
	 */
	Handler handler = new Handler();

	Runnable searchTask = new SearchTask(this);

	/**
	 * Unlike setSearchText, this keeps the watcher attached, so setting the text also schedules a
	 * search.
	 */
	public final void showWord(String word) {
		wordEditText.setText(word);
		wordEditText.setSelection(word.length());
		wordPreviewText.setText("");
		updateClearButton();
	}

	public void backSpaceClicked(View v) {
		if (wordEditText != null) {
			// Clearing the text fires afterTextChanged, which flips the icons back and schedules a
			// search for the empty word.
			wordEditText.setText("");
			wordEditText.requestFocus();
			CommonUtils.showKeyboard(this);
		}
	}

	public void bottomPanelClicked(View v) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		return;
	}

	public void menuClicked(View v) {
		if (!menuController.isShowing())
			toggleMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 6 is the TTS voice data check. When data is missing, installed still becomes true
		// if the voice file exists, or if this call is the first to claim the download under the
		// lock. A later call while a download is requested or running leaves TTS unchanged.
		if (requestCode == 6) {
			boolean installed = false;
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
				installed = true;

			if (!installed) {
				dataRoot = data.getStringExtra("dataRoot");
				File sg = new File(dataRoot, "en-US_lh0_sg.bin");

				if (!sg.exists()) {
					synchronized (downloadLock) {
						if (!downloadRequested && !downloadRunning) {
							downloadRequested = true;
							installed = true;
						}
					}
				} else
					installed = true;
			}

			// commit writes the preference synchronously before the method continues.
			if (installed)
				App.preferences.edit().putBoolean("isTTSEnabled", true)
						.commit();
		} else if (requestCode == 123456 && resultCode == 123457) {
			// Result 123457 from settings launches a fresh instance of this activity and finishes
			// the current one.
			Intent intent = new Intent(this, this.getClass());
			startActivity(intent);
			finish();
		} else if (requestCode == speechRequestCode && resultCode == RESULT_OK
				&& data != null) {
			ArrayList<String> thingsYouSaid = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first recognition candidate is used; showWord places it in the field, which
			// starts a search.
			if (thingsYouSaid.size() > 0)
				showWord(thingsYouSaid.get(0));
		} else if (requestCode == 1238 && resultCode == Activity.RESULT_OK
				&& dictionary != null) {
			// Code 1238 closes the shared dictionary and sets it to null before the restart, so
			// the new instance starts without it; if close throws, no restart happens.
			try {
				dictionary.close();
				dictionary=null;
				Intent intent = new Intent(this, this.getClass());
				startActivity(intent);
				finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes open layers in priority order: first the zoom layer, then the selected
		// suggestion, then the menu. Only when none is open does the activity close.
		if (zoomLayout.getVisibility() == View.VISIBLE)
			zoomClicked(null);
		else if (suggestionPanel != null
				&& suggestionPanel.selectedItem != null)
			suggestionPanel.selectItem(null);
		else if (menuController.isShowing())
			toggleMenu();
		else
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		// The menu is built before the views are looked up, because onResume and onBackPressed
		// read menuController.
		setupMenu();
		dictionaryList = (ListView) findViewById(R.id.dictionList);
		editLayout = (RelativeLayout) findViewById(R.id.editLayout);
		zoomLayout = (TouchableRelativeLayout) findViewById(R.id.zoomLayout);
		selectedWordPanel = (RelativeLayout) findViewById(R.id.selectedWordPanel);
		wordEditText = (EditText) findViewById(R.id.theWordEditText);
		wordPreviewText = (EditText) findViewById(R.id.theWordPreviewText);
		backSpaceImage = (ImageView) findViewById(R.id.backSpaceImage_fa);
		micImageView = (ImageView) findViewById(R.id.micImageView);
		menuToggleButton = (ToggleButton) findViewById(R.id.menuToggleButton);
		zoomDimView = findViewById(R.id.zoomDimView);
		menuDimView = findViewById(R.id.menuDimView);

		// Starts loading the dictionary; SearchTask does nothing while the static dictionary is
		// null.
		new DatabaseLoadTask(this).execute();
		ArabicText.applyFont(this, 5);
	}

	/**
	 * Accepts the completion on the keyboard action. The preview replaces the field text when the
	 * two differ, which starts a new search. With an empty preview, the method returns false and
	 * leaves the event unhandled.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		CommonUtils.hideKeyboard(this);
		String word = wordPreviewText.getText().toString();
		if (word.length() > 0) {
			if (!wordEditText.getText().toString().equals(word)) {
				wordEditText.setText(word);
				wordEditText.setSelection(word.length());
			}
		} else
			return false;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the popup and is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the app as in the background, then sends an implicit UPDATE_WIDGET_STATIC_TEXT
		// broadcast that any receiver registered for that action gets.
		App.setForeground(false);
		Intent intent = new Intent();
		intent.setAction("UPDATE_WIDGET_STATIC_TEXT");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.setForeground(true);
		// Select-all with the keyboard is scheduled only when nothing covers the field: no zoom
		// layer, no selected suggestion, no open menu, and not returning from speech recognition.
		if (zoomLayout.getVisibility() != View.VISIBLE
				&& (suggestionPanel == null || suggestionPanel.selectedItem == null)
				&& !menuController.isShowing() && !speechStarted)
			scheduleSelectAll();

		// Cleared here so that only the first resume after recognition is skipped.
		speechStarted = false;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		return;
	}

	/**
	 * Launches free-form recognition for fa-IR. When no recognizer exists, a toast is shown and
	 * speechStarted stays false.
	 */
	public void speechInputClicked(View v) {
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, speechRequestCode);
			speechStarted = true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The first call looks up the glow views, attaches the spin animation and creates the
	 * SpeechManager, and later calls reuse them. The glow fades in or out to match the toggle. The
	 * selected entry, if any, is then spoken according to selectedSpeechButtonOperation: 0 speaks
	 * the term, using SSML from its pronunciation when the term is not Latin-dominant and has one;
	 * 1 speaks the definition; 2 speaks the term and definition joined by "... ". Any other value
	 * speaks nothing.
	 */
	public void speechText(View v) {
		if (speechGlowImage == null) {
			speechGlowFrame = (FrameLayout) findViewById(R.id.speechGlowFrame);
			speechGlowImage = (ImageView) findViewById(R.id.speechGlowImageView);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.spin);
			speechGlowImage.setAnimation(animation);
			speechToggleButton = (ToggleButton) findViewById(R.id.speechToggleButton);
			speechPlayer = new SpeechManager(new TtsCompletionListener(
					this));
		}
		if (this.speechToggleButton.isChecked()) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.show);
			speechGlowFrame.setAnimation(animation);
			speechGlowFrame.setVisibility(View.VISIBLE);
		} else {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide);
			speechGlowFrame.setAnimation(animation);
			speechGlowFrame.setVisibility(View.INVISIBLE);
		}

		if (suggestionPanel != null && suggestionPanel.selectedItem != null) {
			int speechMode = App.preferences.getInt(
					"selectedSpeechButtonOperation", 0);

            DictionaryEntry toBeSpoken=suggestionPanel.selectedItem;
            // The entry is published as the search result before it is spoken.
            App.setSearchResult(toBeSpoken);
			switch (speechMode) {
			case 0:
				if (!ArabicText.isLatinDominant(toBeSpoken.term)
						&& toBeSpoken.pronunciation != null)
					speechPlayer.speak(this.toSsml(toBeSpoken.pronunciation));
				else
					speechPlayer.speak(toBeSpoken.term);
				break;

			case 1:
				speechPlayer.speak(suggestionPanel.selectedItem.definition);
				break;

			case 2:
				speechPlayer.speak(suggestionPanel.selectedItem.term + "... "
						+ suggestionPanel.selectedItem.definition);
				break;
			}
		}
	}

	/**
	 * Toggles the zoom layer and its dim backdrop between GONE and VISIBLE with matching
	 * animations. Because the check is for GONE, an INVISIBLE layer counts as shown and is hidden.
	 */
	public void zoomClicked(View v) {
		if (zoomLayout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.show_zoom_layout);
			zoomLayout.startAnimation(animation);
			zoomLayout.setVisibility(View.VISIBLE);
			zoomDimView.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(this, R.anim.show);
			zoomDimView.setAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.hide_zoom_layout);
			zoomLayout.startAnimation(animation);
			zoomLayout.setVisibility(View.GONE);
			zoomDimView.setVisibility(View.GONE);
			animation = AnimationUtils.loadAnimation(this, R.anim.hide);
			zoomDimView.setAnimation(animation);
		}
	}

	public void zoomLayoutClicked(View v) {
	}

}
