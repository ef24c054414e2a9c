package com.calvatro.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.CommonUtils;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.DictionaryEntry;
import com.syrebex.wikivajeh.TTSReceiver;
import com.syrebex.wikivajeh.WikiVajehActivity;
import com.syrebex.wikivajeh.WikiVajehLauncher;
import com.syrebex.wikivajeh.WordDictionary;

import java.util.Locale;

/**
 * This class handles the small window that does the fast translation.
 *
 */

public class TranslationActivity extends Activity implements TextWatcher,
		View.OnTouchListener, TextView.OnEditorActionListener {

	TextView translationText;

	EditText wordEditText;
	EditText previewEditText;
	RelativeLayout mainLayout;
	LinearLayout translationLayout;
	View dragView;

	// start point of last touch, respective to the current origin
	private int touchStartX, touchStartY;
	// margin of last location, respective to the current origin
	private int startLeftMargin, startRightMargin, startTopMargin,
			startBottomMargin;

	boolean offlineMode = false;

	/**
	 * Resets scroll, size and alignment each time so that earlier content leaves nothing behind.
	 */
	private void showHtmlText(String htmlText) {
		translationText.scrollTo(0, 0);
		translationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		translationText.setGravity(Gravity.LEFT);
		translationText.setText(Html.fromHtml(htmlText));
		ArabicText.applyFont(translationText);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Cleared first so that an old completion never remains beside new input.
		previewEditText.setText("");
		translationText.setTag("Offline");
		String userInput = wordEditText.getText().toString();
		if (userInput.length() == 0) {
			// Empty input shows the help text instead of a lookup.
			showHtmlText(this.getString(R.string.widgetHelp));
			previewEditText.setText(this.getString(R.string.search));
		} else {
			// look for this user input in the dictionary
			DictionaryEntry targetEntry = null;
			if (WikiVajehActivity.dictionary != null) {
				// Normalizes Arabic yeh and kaf forms to their Persian forms before lookup.
				String searchWord = userInput.replace('\u064A', '\u06CC') // &#1610;
																	// to
																	// &#1740;
						.replace('\u0649', '\u06CC') // &#1609; to &#1740;
						.replace('\u0643', '\u06A9'); // &#1603; to &#1705;
				searchWord = ArabicText.shapeArabic(searchWord);
				int index = WikiVajehActivity.dictionary.findWordIndex(searchWord);
				targetEntry = WikiVajehActivity.dictionary.getEntry(index);
				// findWordIndex may return a nearby entry, so it is accepted only if its term
				// starts with the input, ignoring case.
				if (targetEntry != null) {
					if (!targetEntry.term.toLowerCase(Locale.US).startsWith(
							searchWord.toLowerCase())) {
						targetEntry = null;
					}
				}
			}
			if (targetEntry != null) {
				showHtmlText(targetEntry.definition);
				// Example: input "abs" with term "absolute" shows "absolute" in the preview;
				// inputs of 15 or more characters get no preview.
				if (userInput.length() < 15) {
					previewEditText.setText(userInput
							+ targetEntry.term
									.substring(userInput.length()));
				}
			} else {
				showHtmlText(this.getString(R.string.widgetNoMeaningFound));
			}
			// Saved even when null, so the next launch starts from this result or from empty
			// input.
			App.setSearchResult(targetEntry);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void exitClicked(View sender) {
		// close TranslationActivity
		TranslationActivity.this.finish();
	}

	public void nop(View sender) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If this activity has been launched from the recent apps list, open the launcher instead.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			this.startActivity(new Intent(App.instance, WikiVajehLauncher.class));
			this.finish();
		} else {
			
			App.applyLanguage(this);
			setContentView(R.layout.translation); // set the content view
			
			// This flag is set true when the network is connected.
			offlineMode = CommonUtils.isNetworkConnected();
	
			// find views by id
			mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			translationLayout = (LinearLayout) findViewById(R.id.tranlationLayout);
			dragView = findViewById(R.id.dragView);
			dragView.setOnTouchListener(this);
			translationText = (TextView) findViewById(R.id.tranlationText);
			translationText.setMovementMethod(ScrollingMovementMethod.getInstance());
			wordEditText = (EditText) findViewById(R.id.theWordEditText);
			previewEditText = (EditText) findViewById(R.id.theWordPreviewEditText);
	
			// Add editors action listeners to the word edit text view
			wordEditText.addTextChangedListener(this);
			wordEditText.setOnEditorActionListener(this);
			// Opened before the first lookup below, so that lookup finds the word when the
			// dictionary was not loaded yet.
			if (WikiVajehActivity.dictionary == null) {
				WikiVajehActivity.dictionary = WordDictionary.open(this);
			}
			// start translation process from the last stored search result
			DictionaryEntry searchResult = App.getSearchResult();
			// Setting the text fires afterTextChanged, which runs the first lookup; selectAll lets
			// typing replace it.
			wordEditText.setText(searchResult == null ? "" : searchResult.term);
			wordEditText.selectAll();
	
			// Calculate translationText's height
			translationText.measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
	
			ViewTreeObserver translationViewTreeObserver = translationLayout
					.getViewTreeObserver();
	
			// Adjusts the layout once it has been laid out.
			translationViewTreeObserver
					.addOnGlobalLayoutListener(new TranslationLayoutListener(this));
		}
	}

	/**
	 * On the editor action, the input is replaced by the previewed completion, which fires a new
	 * lookup.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String currentTranslation = wordEditText.getText().toString();
		String bestDictionaryEntryTerm_Shape = previewEditText.getText()
				.toString();
		if (currentTranslation.length() > 0
				&& bestDictionaryEntryTerm_Shape.length() > 0) {
			if (!wordEditText.getText().toString().equals(bestDictionaryEntryTerm_Shape)) {
				wordEditText.setText(bestDictionaryEntryTerm_Shape);
				wordEditText.selectAll();
			}
			return true;
		}
		return false;
	}

	/**
	 * Save data when the TranslationActivity is closing, so it can be retrieved
	 * later.
	 */
	@Override
	protected void onPause() {

		// Marked as background first, so the clipboard and floating-button code may act again.
		App.setForeground(false);

		String lastWord = wordEditText.getText().toString();

		// Tell the widget to update its text
		Intent intent = new Intent();
		intent.putExtra("lastWord", lastWord);
		intent.setAction("UPDATE_WIDGET_STATIC_TEXT");
		sendBroadcast(intent);

		// Save the current location of translationLayout, so it can be
		// retrieved next time user opens this Activity
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) translationLayout
				.getLayoutParams();
		SharedPreferences.Editor editor = App.preferences.edit();
		editor.putInt("translationLeftMargin", layoutParams.leftMargin);
		editor.putInt("translationTopMargin", layoutParams.topMargin);
		// Written synchronously so the position is saved before the activity may be killed.
		editor.commit();

		super.onPause();
	}

	/**
	 * Sends action intent to the widget service to hide the widget buttons,
	 * because TranslationActivity is running in foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// While foreground, the clipboard listeners and the floating button do nothing.
		App.setForeground(true);

		Intent intent = new Intent();
		intent.setAction("HIDE_WIDGETS");
		sendBroadcast(intent);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Find screen coordinates of touch, relative to the device screen.
		int touchX = (int) event.getRawX();
		int touchY = (int) event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) translationLayout
					.getLayoutParams();
			touchStartX = touchX;
			touchStartY = touchY;
			startLeftMargin = lParams.leftMargin;
			startRightMargin = lParams.rightMargin;
			startTopMargin = lParams.topMargin;
			startBottomMargin = lParams.bottomMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			lParams = (RelativeLayout.LayoutParams) translationLayout
					.getLayoutParams();
			// Left/right and top/bottom margins move in opposite directions so the layout keeps
			// its size while dragged.
			lParams.leftMargin = startLeftMargin + (touchX - touchStartX);
			lParams.rightMargin = startRightMargin - (touchX - touchStartX);
			lParams.topMargin = startTopMargin + (touchY - touchStartY);
			lParams.bottomMargin = startBottomMargin - (touchY - touchStartY);
			translationLayout.setLayoutParams(lParams);
			break;
		}
		mainLayout.invalidate();
		return true;
	}

	public void openDictionaryActivity(View sender) {
		this.startActivity(new Intent(this, WikiVajehActivity.class));
		this.finish();
	}
	
	public void speechText(View sender) {
		// send broadcast for word pronunciation
		Intent openBroadcast = new Intent(App.instance,
				TTSReceiver.class);
		openBroadcast.setAction("TTS_SERVICE");

		int selectedSpeechButtonOperation = App.preferences.getInt(
				"selectedSpeechButtonOperation", 0);

		// 0 sends the word, 2 sends the word and then the definition, and 1 or any other value
		// sends the broadcast without any text.
		switch (selectedSpeechButtonOperation) {
		case 0: // To speech word
			openBroadcast
					.putExtra("WORD_FOR_TTS", wordEditText.getText().toString());
			break;
		case 1: // do nothing
			break;
		case 2: // to speech word and def
			openBroadcast.putExtra(
					"WORD_FOR_TTS",
					wordEditText.getText().toString()
							+ "... "
							+ translationText.getText().toString());
			break;
		}

		this.sendBroadcast(openBroadcast);
	}
	
}
