/*
 * Settings screen that loads stored preferences into its widgets in onCreate, keeps the user's
 * edits in those widgets and three int fields, and writes everything back to App.preferences only
 * in onBackPressed. Language, font size and speech mode are tracked by click handlers that set the
 * field and swap a selector image or background; onCreate calls the same handlers with a null view
 * to show saved values without scrolling. Small listener classes keep the app-list button tied to
 * the floating toggle and the sensitivity bar tied to the shake toggle.
 */
package menu.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

import java.util.ArrayList;

public class SettingsActivity extends Activity {
	ToggleButton floatingWindowToggle;
	Button appListEditButton;
	int selectedLanguage;//0 => Persian & 1 => English
	int selectedFontSize;//1 => Small & 2 => Normal & 4 => Large
	int selectedSpeechMode;//0 => Auto & 1 => Android & 2 => Online
	ToggleButton speechClipboardToggle;
	ToggleButton clipboardToggle;
	ImageView langSelectorImage;
	ImageView fontSizeImage;
	Spinner speechBehaviorSpinner;
	ToggleButton shakingToggle;
	/**
	 * Enabled only while shakingToggle is checked.
	 */
	SeekBar sensingLevelSeekBar;
	View speechModeLayout;

	/**
	 * Labels are shaped for Arabic-script display in resource order, so a spinner position matches
	 * the stored selectedSpeechButtonOperation index.
	 */
	private ArrayList buildSpeechOperationNames() {
		String[] speechOperationArray = getResources().getStringArray(
				R.array.speechButtonOperationNames);
		ArrayList names = new ArrayList();
		for (String name : speechOperationArray)
			names.add(ArabicText.shapeArabic(name));
		return names;
	}

	/**
	 * Expects the view to sit two levels below a ScrollView; the scroll is posted to the UI queue
	 * so it runs after the current handler returns.
	 */
	private void scrollToView(final View view) {
		final ScrollView layout = (ScrollView) view.getParent().getParent();
		if (layout != null)
			new Handler().post(new ScrollToViewRunnable(this, layout, view));
	}

	/**
	 * True when package info can be fetched, false on NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * On API 15 and up without the Google TTS package, shows the install button and returns a
	 * newline-led hint; otherwise returns an empty string and leaves the button as the caller set
	 * it.
	 */
	private String getTtsInstallMessage() {
		String message = "";
		if (Build.VERSION.SDK_INT >= 15
				&& !isPackageInstalled("com.google.android.tts")) {
			message += "\nبرای بالا بردن کیفیت تلفظ آفلاین لطفا موتور گفتار گوگل را از طریق دکمه زیر نصب  کنید.";
			findViewById(R.id.tts_install_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.tts_install_btn).setOnClickListener(
					new TtsInstallListener(this));
		}
		return message;
	}

	/**
	 * Font size values are 1, 2 and 4; onCreate maps any stored value above 2 back to large.
	 */
	public void fontLargeBtnClicked(View view) {
		selectedFontSize = 4;
		fontSizeImage.setImageResource(R.drawable.font_size_selector_large);
	}

	public void fontNormalBtnClicked(View view) {
		selectedFontSize = 2;
		fontSizeImage.setImageResource(R.drawable.font_size_selector_normal);
	}

	public void fontSmallBtnClicked(View view) {
		selectedFontSize = 1;
		fontSizeImage.setImageResource(R.drawable.font_size_selector_small);
	}

	/**
	 * Only updates the field and image; the choice is saved in onBackPressed.
	 */
	public void langSelectorIrClicked(View view) {
		selectedLanguage = 0;
		langSelectorImage.setImageResource(R.drawable.lang_selector_ir);
	}

	public void langSelectorUsClicked(View view) {
		selectedLanguage = 1;
		langSelectorImage.setImageResource(R.drawable.lang_selector_us);
	}

	@Override
	public void onBackPressed() {
		// Settings are saved only here, in one synchronous commit.
		SharedPreferences.Editor editor = App.preferences.edit();
		editor.putBoolean("showFloatingButton",
				floatingWindowToggle.isChecked());
		editor.putBoolean("autoTranslate", clipboardToggle.isChecked());
		editor.putBoolean("autoTTS", speechClipboardToggle.isChecked());
		editor.putInt("selectedTTSType", selectedSpeechMode);
		editor.putInt("selectedSpeechButtonOperation", speechBehaviorSpinner.getSelectedItemPosition());
		editor.putInt("selectedLanguage", selectedLanguage);
		editor.putInt("selectedFontSize", selectedFontSize);
		editor.putBoolean("isShakeEnabled", shakingToggle.isChecked());
		editor.putInt("sensingLevel", sensingLevelSeekBar.getProgress());
		editor.commit();
		// The result code is set before super.onBackPressed finishes the activity, so the caller
		// receives 123457.
		setResult(123457);
		overridePendingTransition(R.anim.enter, R.anim.exit);// for back
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		App.applyLanguage(this);
		setContentView(R.layout.settings);
		SharedPreferences prefs = App.preferences;
		floatingWindowToggle = (ToggleButton) findViewById(R.id.floatingWindow_toggleBtn);
		floatingWindowToggle.setChecked(prefs.getBoolean("showFloatingButton",
				false));
		floatingWindowToggle
				.setOnClickListener(new FloatingToggleListener(this));
		appListEditButton = (Button) findViewById(R.id.app_list_edit_btn);
		// Synced once here because FloatingToggleListener only updates the button on later clicks.
		appListEditButton.setEnabled(floatingWindowToggle.isChecked());
		appListEditButton
				.setOnClickListener(new OpenAppListListener(SettingsActivity.this));
		speechClipboardToggle = (ToggleButton) findViewById(R.id.clipboard_monitoring_for_speech_toggleBtn);
		speechClipboardToggle
				.setChecked(prefs.getBoolean("autoTTS", false));
		clipboardToggle = (ToggleButton) findViewById(R.id.clipboard_monitoring_toggleBtn);
		clipboardToggle.setChecked(prefs.getBoolean("autoTranslate", false));

		langSelectorImage = (ImageView) findViewById(R.id.lang_selector_img);
		if (prefs.getInt("selectedLanguage", 0) == 0)
			langSelectorIrClicked(null);
		else
			langSelectorUsClicked(null);

		fontSizeImage = (ImageView) findViewById(R.id.font_size_selector_img);
		// A stored value of 1 or less shows small, 2 normal, anything higher large; the default is
		// 2.
		if (prefs.getInt("selectedFontSize", 2) < 2)
			fontSmallBtnClicked(null);
		else if (prefs.getInt("selectedFontSize", 2) == 2)
			fontNormalBtnClicked(null);
		else
			fontLargeBtnClicked(null);

		speechBehaviorSpinner = (Spinner) findViewById(R.id.speech_behavior_spinner);
		// Spinner items use the app's list item layout; the dropdown uses the platform layout.
		ArrayAdapter<String> dayList = new ArrayAdapter<String>(this,
				R.layout.wikivajeh_list_item, buildSpeechOperationNames());
		dayList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speechBehaviorSpinner.setAdapter(dayList);
		speechBehaviorSpinner.setSelection(prefs.getInt("selectedSpeechButtonOperation", 0));

		speechModeLayout = findViewById(R.id.speech_mode_layout);
		// Stored 0 selects auto, 1 Android, any other value online.
		if (prefs.getInt("selectedTTSType", 0) == 0)
			speechAutoBtnClicked(null);
		else if (prefs.getInt("selectedTTSType", 0) == 1)
			speechAndroidBtnClicked(null);
		else
			speechOnlineBtnClicked(null);

		sensingLevelSeekBar = (SeekBar) findViewById(R.id.sensingLevelSeekBar);
		// Default sensitivity is 85 when none is saved.
		sensingLevelSeekBar.setProgress(App.preferences.getInt("sensingLevel", 85));
		// Enabled from the saved flag here because setChecked below fires the listener only when
		// the state changes.
		sensingLevelSeekBar.setEnabled(App.preferences.getBoolean("isShakeEnabled", false));
		shakingToggle = (ToggleButton) findViewById(R.id.shaking_toggleBtn);
		// The listener is attached before setChecked so a saved true state also passes through it.
		shakingToggle.setOnCheckedChangeListener(new ShakingToggleListener(this));
		shakingToggle.setChecked(App.preferences.getBoolean("isShakeEnabled", false));
		ImageButton addDicButton = (ImageButton) findViewById(R.id.add_dic_btn);
		addDicButton.setOnClickListener(new AddDictionaryListener(this));
		// Applied last, after every view above has been filled.
		ArabicText.applyFont(this);
	}

	/**
	 * Beyond setting the mode and background, does nothing unless the arrow view exists in this
	 * layout. It hides the install button, then getTtsInstallMessage may show it again; the arrow
	 * is moved left by clearing the right and centre rules, where 0 removes a rule.
	 */
	public void speechAndroidBtnClicked(View view) {
		selectedSpeechMode = 1;
		speechModeLayout.setBackgroundResource(R.drawable.speech_android);
		View arrow = findViewById(R.id.speech_mode_arrow);
		if (arrow != null) {
			findViewById(R.id.tts_install_btn).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			String text = "تلفظ کلمات توسط موتور گفتار پیش فرض اندروید و بصورت آفلاین انجام می شود."
					+ getTtsInstallMessage();
			TextView speechDescription = (TextView) findViewById(R.id.speech_mode_description);
			speechDescription.setText(ArabicText.shapeArabic(text));
			// Scrolls only for a real click; onCreate passes null.
			if (view != null)
				scrollToView((View) speechDescription.getParent());
		}
	}

	/**
	 * Same flow as the Android mode, with the arrow centred.
	 */
	public void speechAutoBtnClicked(View view) {
		selectedSpeechMode = 0;
		speechModeLayout.setBackgroundResource(R.drawable.speech_auto);
		View arrow = findViewById(R.id.speech_mode_arrow);
		if (arrow != null) {
			findViewById(R.id.tts_install_btn).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			String text = "در صورت وجود اتصال به اینترنت، تلفظ بصورت آنلاین و درغیر اینصورت توسط موتور گفتار پیش فرض و بصورت آفلاین صورت می گیرد."
					+ getTtsInstallMessage();
			TextView speechDescription = (TextView) findViewById(R.id.speech_mode_description);
			speechDescription.setText(ArabicText.shapeArabic(text));
			if (view != null)
				scrollToView((View) speechDescription.getParent());
		}
	}

	/**
	 * Online mode never adds the TTS install hint, so the install button hidden here stays hidden;
	 * the arrow is aligned right.
	 */
	public void speechOnlineBtnClicked(View view) {
		selectedSpeechMode = 2;
		speechModeLayout.setBackgroundResource(R.drawable.speech_online);
		View arrow = findViewById(R.id.speech_mode_arrow);
		if (arrow != null) {
			findViewById(R.id.tts_install_btn).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			TextView speechDescription = (TextView) findViewById(R.id.speech_mode_description);
			speechDescription
					.setText(ArabicText
							.shapeArabic("تلفظ کلمات بصورت کاملا طبیعی با استفاده از اینترنت انجام می شود."));
			if (view != null)
				scrollToView((View) speechDescription.getParent());
		}
	}
}
