/*
 * Floating search dialog shown over the widget. As the user types, it normalises Arabic letters to
 * Persian forms, looks the word up in the shared static dictionary, shows the definition and a
 * completion preview, and saves the match in App. It is placed either by margins stored by
 * SampleActivity or by a layout listener, and it can be dragged by touch. Its buttons speak text
 * through TTSReceiver, open the full dictionary or close the dialog. onResume and onPause set
 * App's foreground flag and broadcast HIDE_WIDGETS and UPDATE_WIDGET_STATIC_TEXT, so the widget is
 * hidden while the dialog shows and redraws with the last term afterwards.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;

public class WidgetDialogActivity extends Activity implements TextWatcher,
        OnTouchListener, OnEditorActionListener {

    private EditText wordEditText;
    private EditText previewEditText;    
    private TextView meaningView;
    private Button speakerButton;    
    private Button openDictionaryButton;
    private Button finishButton;
    private RelativeLayout transparentLayout;
    LinearLayout mainLayout;    

    /**
     * Opens the main dictionary through an explicit component in this package, then finishes so
     * the dialog does not remain underneath.
     */
    final void openDictionaryActivity() {
        Intent intent = new Intent();
        String packge = getPackageName();
        intent.setComponent(new ComponentName(packge,
                WikiVajehActivity.class.getName()));                
        startActivity(intent);
        finish();
    }

    /**
     * selectedSpeechButtonOperation picks what to speak: 0 is the typed word, 1 is the meaning,
     * and 2 is both joined by an ellipsis. Any other value sends the broadcast without the extra,
     * so TTSReceiver falls back to the last search term.
     */
    final void speechText() {
        Intent intent = new Intent(App.instance, TTSReceiver.class);
        intent.setAction("TTS_SERVICE");
        switch (App.preferences.getInt("selectedSpeechButtonOperation", 0)) {
            case 0:
                intent.putExtra("WORD_FOR_TTS", wordEditText.getText().toString());
                break;
            case 1:
                intent.putExtra("WORD_FOR_TTS", meaningView.getText().toString());
                break;
            case 2:
                intent.putExtra("WORD_FOR_TTS", wordEditText.getText().toString() + "... " + 
                        meaningView.getText().toString());
                break;
        } 
        sendBroadcast(intent);
    }  

    public void afterTextChanged(Editable new_text) {        
        // Does nothing until the shared dictionary is open. The whole field is re-read instead of
        // using the Editable passed in.
        if (WikiVajehActivity.dictionary != null) {            
            String input = wordEditText.getText().toString();

            // Arabic yeh, alef maksura and kaf are mapped to Persian yeh and keheh, so either
            // keyboard finds the same entries.
            input = input.replace('ي', 'ی');
            input = input.replace('ى', 'ی');
            input = input.replace('ك', 'ک');                                           

            input = ArabicText.shapeArabic(input);

            // The lookup runs before the empty-input check, so even empty input queries the
            // dictionary; a null entry means no match.
            int index = WikiVajehActivity.dictionary.findWordIndex(input);
            DictionaryEntry result = WikiVajehActivity.dictionary.getEntry(index);            
            if(input.length() == 0) {
                meaningView.setText(ArabicText.shapeArabic(getString(R.string.widgetHelp)));                    
                previewEditText.setText(getString(R.string.search));                
            } else if (result == null) {                                                                    
                meaningView.setText(ArabicText.shapeArabic(getString(R.string.widgetNoMeaningFound)));
                previewEditText.setText("");
            } else {                                        
                meaningView.setText(Html.fromHtml(result.definition));                               
                previewEditText.setText("");                                                            
                // The definition stays only when the term starts with the input, ignoring case.
                // For example, input "ab" with term "abacus" previews "abacus". Inputs of 15 or
                // more characters leave the preview blank.
                if(result.term.toLowerCase().startsWith(input.toLowerCase())) {
                    if(input.length() < 15)
                        previewEditText.setText(input + result.term.substring(input.length()));                                            
                } else {                
                    meaningView.setText(ArabicText.shapeArabic(getString(R.string.widgetNoMeaningFound)));
                }
                
            }
            // Stored even when null or when it is not a prefix match, and later read by the widget
            // redraw and the speech receiver.
            App.setSearchResult(result);
            meaningView.setTypeface(ArabicText.typeface);
            meaningView.setTextSize(22);
            // Latin-dominant meanings are aligned left and all others right.
            if(ArabicText.isLatinDominant(meaningView.getText().toString()))
                    meaningView.setGravity(Gravity.LEFT);
                else
                    meaningView.setGravity(Gravity.RIGHT);
        }    
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window can extend past the screen edges, which stored
        // margins may require.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);    
        // When reopened from recent apps, redirects to the launcher and closes instead of
        // restoring a stale dialog.
        if((this.getIntent().getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            startActivity(new Intent(App.instance, WikiVajehLauncher.class));
            finish();
        } else {
            setContentView(R.layout.widget_dialog_layout);
            // Loads the typeface from assets only if ArabicText has not already set one.
            if(ArabicText.typeface == null)
                ArabicText.typeface = Typeface.createFromAsset(
                        getAssets(), "AdobeArabic-Regular.ttf");

            finishButton = (Button) findViewById(R.id.finishButton);                                        

            transparentLayout = (RelativeLayout) findViewById(R.id.transparentLayout);

            mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
            mainLayout.setOnTouchListener(this);
            mainLayout.setOnClickListener(new LogClickListener(this));
            finishButton.setOnClickListener(new FinishClickListener(this));                                            
            Bundle extras = getIntent().getExtras();
            // A left margin of -1 or a true flowDialog extra leaves positioning to a layout
            // listener; otherwise the margins saved by SampleActivity place the dialog. The cast
            // requires mainLayout to sit inside a RelativeLayout.
            if(App.getLeftMargin() == -1 || (extras != null && extras.getBoolean("flowDialog"))) {    
                ViewTreeObserver vto = mainLayout.getViewTreeObserver(); 
                vto.addOnGlobalLayoutListener(new WidgetPositionListener(this)); 
            } else {
                LayoutParams lparams = mainLayout.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lparams;
                layoutParams.setMargins(App.getLeftMargin(), App.getTopMargin(), 0, 0);
                mainLayout.setLayoutParams(layoutParams);
            }
            
            // Opens the shared dictionary only if the main activity has not already done so.
            if (WikiVajehActivity.dictionary == null) {
                WikiVajehActivity.dictionary = WordDictionary.open(this);
            }            
            wordEditText = (EditText) findViewById(R.id.theWordEditText);
            previewEditText = (EditText) findViewById(R.id.theWordPreviewEditText);
            meaningView = (TextView) findViewById(R.id.theMeaningTextView);
            meaningView.setMovementMethod(new ScrollingMovementMethod());
            speakerButton = (Button) findViewById(R.id.speakerButton);
            speakerButton.setOnClickListener(new SpeechClickListener(this));
            openDictionaryButton = (Button) findViewById(R.id.openDictionaryButton);
            openDictionaryButton.setOnClickListener(new DictionaryClickListener(this));
            wordEditText.addTextChangedListener(this);            
            wordEditText.setOnEditorActionListener(this);    

            DictionaryEntry result = App.getSearchResult();    
            // The watcher is already attached, so setting the text reruns the lookup for the
            // previous term; selectAll lets the first keystroke replace it.
            wordEditText.setText(result == null? "": result.term);                                                
            wordEditText.selectAll();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(wordEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Drag handling. On down, the raw pointer position and all four margins are saved. On move,
     * left and top shift by the pointer delta and right and bottom by its negative. For example,
     * moving from x 100 to 130 turns a left margin of 50 into 80 and lowers the right margin by
     * 30. The event is always consumed.
     */
    public boolean onTouch(View view, MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LayoutParams lparams = mainLayout.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lparams;                                        
                _xDelta = X;
                _yDelta = Y;
                _leftMarginBuffer = layoutParams.leftMargin;
                _rightMarginBuffer = layoutParams.rightMargin;
                _topMarginBuffer = layoutParams.topMargin;
                _bottomMarginBuffer = layoutParams.bottomMargin;

                break;
            case MotionEvent.ACTION_MOVE:
                lparams = mainLayout.getLayoutParams();
                layoutParams = (RelativeLayout.LayoutParams) lparams;
                layoutParams.leftMargin = _leftMarginBuffer + (X - _xDelta);
                layoutParams.rightMargin = _rightMarginBuffer - (X - _xDelta);
                layoutParams.topMargin = _topMarginBuffer + (Y - _yDelta);
                layoutParams.bottomMargin = _bottomMarginBuffer - (Y - _yDelta);
                mainLayout.setLayoutParams(layoutParams);
                break;
        }
        // Redraws the transparent backdrop after every touch event, not only on moves.
        transparentLayout.invalidate();
        return true;
    }

    /**
     * Accepts the completion. When both fields are non-empty and differ, the preview is copied
     * into the word field, which reruns the lookup. The method returns true whenever both fields
     * are non-empty and false otherwise, so the default editor action then runs.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = wordEditText.getText().toString();
        String previewText = previewEditText.getText().toString();
        if(text.length() > 0 && previewText.length() > 0) {
            if(!wordEditText.getText().toString().equals(previewText)) {
                wordEditText.setText(previewText);
                wordEditText.selectAll();                
            }
            return true;
        }
        return false;
    }

    /**
     * Pointer position and margins captured on ACTION_DOWN and read on each ACTION_MOVE.
     */
    private int _xDelta;
    private int _yDelta;
    private int _leftMarginBuffer;
    private int _rightMarginBuffer;
    private int _topMarginBuffer;    
    private int _bottomMarginBuffer;

    @Override
    protected void onPause() {   
        // Cleared before broadcasting so a pending hide step sees the dialog as gone while the
        // widget redraws with the last term.
        App.setForeground(false);
        Intent update = new Intent();
        update.setAction("UPDATE_WIDGET_STATIC_TEXT");
        sendBroadcast(update);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set before HIDE_WIDGETS goes out, because the hide step checks this flag after its
        // delay.
        App.setForeground(true);
        Intent hide = new Intent();
        hide.setAction("HIDE_WIDGETS");
        sendBroadcast(hide);
    }    
}
