/*
 * Binds dictionary entries from a WordDictionary host into list rows and into a full-size zoom
 * panel, and turns taps on rows into selection or zoom. getView inflates or reuses a row, makes
 * this adapter its touch listener and calls bindItemView with a 250-character cap. onTouch records
 * the touched row and feeds the event to a GestureDetector, whose TapGestureListener calls
 * selectItem on a confirmed single tap and zoomItem on a double tap. Both of those methods share
 * selectedItem and selectedView, repaint the previously selected row, rebind the chosen entry into
 * zoomLayout and slide selectedWordPanel in or out. The meaning is rendered as HTML, either in a
 * TextView (with DrawableImageGetter for images) or in a WebView.
 */
package com.syrebex.wikivajeh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrebex.ArabicText;
import com.syrebex.CommonUtils;
import com.dadestan.lawterminology.R;

import java.lang.reflect.Field;

public final class DictionListAdapter extends BaseAdapter implements View.OnTouchListener {
    /**
     * Cached value of TextView's private maximum-lines field; stays null until getMaxLines first
     * reads it successfully.
     */
    Integer maxLines;
    WordDictionary host;
    RelativeLayout zoomLayout;
    RelativeLayout selectedWordPanel;
    RelativeLayout editLayout;
    View dictionList;
    /**
     * Entry shown in the zoom panel, or null when nothing is selected. It is set together with
     * selectedView, and bindItemView reads it to give the matching row the selected background.
     */
    public DictionaryEntry selectedItem;
    EditText wordEditText;
    WikiVajehActivity activity;
    /**
     * Row that was painted as selected. Its tag is checked again on the next selection, because
     * the list may have recycled this view for another entry.
     */
    private View selectedView;
    /**
     * Added to every text size, computed as (preference - 2) * 4 with a stored default of 2.
     * Preference 3 gives +4, so a 25sp list word becomes 29sp; preference 0 gives -8.
     */
    int fontSizeOffset = 0;
    /**
     * -1 means the count has not yet been read from the host.
     */
    private int cachedCount = -1;
    Resources resources;
    private Html.ImageGetter imageGetter = new DrawableImageGetter(this);
    Display display;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new TapGestureListener(this);
    /**
     * Row that received the latest touch event; TapGestureListener passes it to selectItem or
     * zoomItem.
     */
    View touchedView;

    @SuppressWarnings("deprecation")
    public DictionListAdapter(Context context, WordDictionary host, View rootView) {
        this.host = host;
        this.activity = (WikiVajehActivity) context;
        this.zoomLayout = (RelativeLayout) rootView.findViewById(R.id.zoomLayout);
        this.selectedWordPanel = (RelativeLayout) rootView.findViewById(R.id.selectedWordPanel);
        this.editLayout = (RelativeLayout) rootView.findViewById(R.id.editLayout);
        this.dictionList = rootView.findViewById(R.id.dictionList);
        this.wordEditText = (EditText) rootView.findViewById(R.id.theWordEditText);
        // The typeface is shared through ArabicText, so it is loaded from the assets only once, by
        // whichever adapter is built first.
        if (ArabicText.typeface == null) {
            ArabicText.typeface = Typeface.createFromAsset(context.getAssets(), "AdobeArabic-Regular.ttf");
        }
        this.resources = context.getResources();
        this.fontSizeOffset = App.preferences.getInt("selectedFontSize", 2) - 2;
        this.fontSizeOffset *= 4;
        this.display = this.activity.getWindowManager().getDefaultDisplay();
        // gestureListener is initialized in its field declaration before the constructor body
        // runs, so it already exists when the detector is built here.
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Reads TextView's private "mMaximum" field by reflection once and caches it; if the lookup
     * fails, maxLines stays null and no line limit is assumed.
     */
    private int getMaxLines(TextView textView) {
        if (maxLines == null) {
            try {
                final Field field = TextView.class.getDeclaredField("mMaximum");
                field.setAccessible(true);
                maxLines = (Integer) field.get(textView);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return maxLines != null ? maxLines : Integer.MAX_VALUE;
    }

    /**
     * Fills one row layout (parent) from def. With full set, it uses the zoom style: white
     * background, a bigger word, no splitting at punctuation and blank lines appended. When
     * moreIndex is given, it holds one character cap for the meaning HTML; the cap is clamped in
     * place, and the continue indicator is shown when the text was cut or has more lines than the
     * TextView allows.
     */
    @SuppressLint({"NewApi"})
    @SuppressWarnings("deprecation")
    private void bindItemView(DictionaryEntry def, View parent, boolean full, int... moreIndex) {
        LinearLayout layout = (LinearLayout) parent.findViewById(R.id.theWordLayout);
        // The tag holds the entry index. selectItem and zoomItem read it back to look up the entry
        // and to tell whether a recycled row still shows the same entry.
        parent.setTag(def.index);
        TextView wordView = (TextView) parent.findViewById(R.id.theWord);
        TextView phoneticView = (TextView) parent.findViewById(R.id.thePhonetic);
        TextView textView = null;
        WebView browser = null;
        View meaning = parent.findViewById(R.id.theMeaning);
        if (meaning instanceof WebView) {
            browser = (WebView) meaning;
        } else {
            textView = (TextView) meaning;
        }
        View imageView = parent.findViewById(R.id.theContinue);
        ScrollView sv = (ScrollView) parent.findViewById(R.id.theMeaningScrollView);
        int textLength = -1;
        // Background priority is: zoom panel white, then the selected entry, then alternating by
        // index parity (index 7 uses the odd drawable, index 8 the even one).
        if (full) {
            parent.setBackgroundColor(0xFFFFFFFF);
        } else if (this.selectedItem != null && def.index == this.selectedItem.index) {
            parent.setBackgroundResource(R.drawable.selected_item_bg);
        } else if ((def.index & 1) == 1) {
            parent.setBackgroundResource(R.drawable.odd_item_bg);
        } else {
            parent.setBackgroundResource(R.drawable.even_item_bg);
        }
        // A non-null source replaces the term as the heading text.
        if (def.source == null) {
            wordView.setText(def.term);
        } else {
            wordView.setText(def.source);
        }
        wordView.setTypeface(ArabicText.typeface);
        int wordFontSize = full ? 33 : 25;
        wordView.setTextSize(wordFontSize + this.fontSizeOffset);
        // Removing and re-adding a child moves it to the end of the layout. For Latin-dominant
        // terms the phonetic view goes last; otherwise the word view goes last. This runs again on
        // every bind of a reused row.
        if (ArabicText.isLatinDominant(def.term)) {
            layout.setGravity(Gravity.LEFT);
            layout.removeView(phoneticView);
            layout.addView(phoneticView);
        } else {
            layout.setGravity(Gravity.RIGHT);
            layout.removeView(wordView);
            layout.addView(wordView);
        }
        phoneticView.setText(def.pronunciation);
        phoneticView.setTypeface(ArabicText.typeface);
        phoneticView.setTextSize(this.fontSizeOffset + 25);
        // Reused rows and the zoom panel can keep an old scroll offset, so the meaning is reset to
        // start at the top.
        if (sv != null) {
            sv.scrollTo(0, 0);
        }
        String meaningText = def.definition;
        // The zoom view gets trailing blank lines. List rows turn commas, Arabic commas and
        // semicolons into line breaks, so each sense starts on its own line.
        if (full) {
            meaningText += "<br/><br/><br/><br/><br/>";
        } else {
            meaningText = meaningText.replace(",", "<br/>");
            meaningText = meaningText.replace("\u060C", "<br/>");
            meaningText = meaningText.replace(";", "<br/>");
        }
        if (moreIndex.length != 0) {
            // The cap is clamped to the length of meaningText, whose replacements make it longer
            // than the raw definition; textLength keeps that full length.
            textLength = meaningText.length();
            moreIndex[0] = Math.min(moreIndex[0], textLength);
            // With getView's cap of 250, a 400-character meaningText is cut to 250 while
            // textLength stays 400. A 120-character one keeps all 120 characters, so textLength
            // equals the final length.
            meaningText = meaningText.substring(0, moreIndex[0]);
            // drop a tag cut off by the truncation
            for (int i = meaningText.length() - 1; i >= 0; i--) {
                // Scanning backwards, reaching '>' first means the last tag is complete. Reaching
                // '<' first means the tail is an unfinished tag, which is removed from there, so
                // "...word<b" becomes "...word".
                char c = meaningText.charAt(i);
                if (c == '>') {
                    break;
                } else if (c == '<') {
                    meaningText = meaningText.substring(0, i);
                    break;
                }
            }
        }
        int meaningFontSize;
        if (textView != null) {
            textView.setText(Html.fromHtml(meaningText, this.imageGetter, null));
            if (imageView != null) {
                // Without a cap, textLength stays -1, so the indicator is shown. With a cap, a
                // final length different from textLength means the text was cut.
                if (meaningText.length() != textLength) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // Measuring with zero (unspecified) specs lays out the new text, so
                    // getLineCount reflects it before the comparison with the reflected maximum.
                    textView.measure(0, 0);
                    if (getMaxLines(textView) < textView.getLineCount()) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }

            meaningFontSize = 22;
            textView.setTextSize(meaningFontSize + this.fontSizeOffset);
            textView.setTypeface(ArabicText.typeface);
            // Alignment follows the direction of the definition text, independently of the
            // direction chosen above for the term.
            if (ArabicText.isLatinDominant(def.definition)) {
                textView.setGravity(Gravity.LEFT);
            } else {
                textView.setGravity(Gravity.RIGHT);
            }
        } else if (browser != null) {

            meaningFontSize = 22;
            // The WebView gets a complete page: an @font-face loading the same Arabic font from
            // the assets, and the adjusted size in CSS (for example 22 + 4 = 26). The whole page
            // is passed through shapeArabic.
            String embedsBody = ArabicText.shapeArabic("<html><head>"
                    + "<style type=\"text/css\">"
                    + "@font-face {font-family: myFont; "
                    + "src: url(\"file:///android_asset/fonts/AdobeArabic-Regular.ttf\")"
                    + "}body {font-family: myFont; font-size: "
                    + (meaningFontSize + this.fontSizeOffset) + ";}"
                    + "</style></head><body style=\"background-color: rgba(10,10,10,0);margin:0;padding:0\">"
                    + meaningText + "</body></html>");
            browser.getSettings().setDefaultTextEncodingName("utf-8");
            browser.loadDataWithBaseURL(null, embedsBody, "text/html", "utf-8", null);
            // A transparent WebView background lets the row background show through, matching the
            // transparent rgba body style.
            browser.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Toggles selection for a tapped row. A null item, or a tap on the row already selected,
     * clears the selection and hides the panel. Any other tagged row becomes selected: its term is
     * copied into the activity's search text, it is rebound into zoomLayout, and the panel slides
     * up if hidden. The keyboard is hidden only for non-null items.
     */
    public final void selectItem(View item) {
        if (item != null) {
            CommonUtils.hideKeyboard(this.activity);
        }
        DictionaryEntry oldItem = this.selectedItem;
        View oldView = this.selectedView;

        this.selectedItem = null;
        this.selectedView = null;
        // The old row is repainted only if its tag still equals the old entry's index. A recycled
        // row now showing another entry keeps the background bindItemView gave it.
        if (oldItem != null && oldView != null && oldView.getTag() != null) {
            if (oldView.getTag().equals(oldItem.index)) {
                if ((oldItem.index & 1) == 1) {
                    oldView.setBackgroundResource(R.drawable.odd_item_bg);
                } else {
                    oldView.setBackgroundResource(R.drawable.even_item_bg);
                }
            }
        }

        // The index comparison runs only when item is the previous view. That view was always
        // stored together with the previous entry, so oldItem is set there.
        if (item != null && item.getTag() != null && (item != oldView || !item.getTag().equals(oldItem.index))) {
            // The tag holds the entry index written by bindItemView; getItem returns an Object,
            // hence the cast.
            this.selectedItem = (DictionaryEntry) getItem((int) item.getTag());
            this.selectedView = item;
            String term = this.selectedItem.term;
            this.activity.setSearchText(term);
            bindItemView(this.selectedItem, this.zoomLayout, true);
            this.selectedView.setBackgroundResource(R.drawable.selected_item_bg);
        }

        // The slide animation runs only when visibility actually changes, so repeated selections
        // do not replay it.
        if (this.selectedItem != null) {
            if (this.selectedWordPanel.getVisibility() == View.GONE) {
                final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.show_from_bottom);
                this.selectedWordPanel.startAnimation(animation);
                this.selectedWordPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.selectedWordPanel.getVisibility() != View.GONE) {
                final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.hide_to_bottom);
                this.selectedWordPanel.startAnimation(animation);
                this.selectedWordPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works like selectItem but never toggles: a tagged row is always selected, even if it already
     * was, and the panel is shown. After that, the activity's zoomClicked is called. Untagged rows
     * are ignored entirely, including the keyboard and the zoom call.
     */
    protected final void zoomItem(View item) {
        if (item.getTag() != null) {
            CommonUtils.hideKeyboard(this.activity);
            DictionaryEntry oldItem = this.selectedItem;
            View oldView = this.selectedView;

            this.selectedItem = null;
            this.selectedView = null;
            if (oldItem != null && oldView != null && oldView.getTag() != null) {
                if (oldView.getTag().equals(oldItem.index)) {
                    if ((oldItem.index & 1) == 1) {
                        oldView.setBackgroundResource(R.drawable.odd_item_bg);
                    } else {
                        oldView.setBackgroundResource(R.drawable.even_item_bg);
                    }
                }
            }

            if (item != null) {
                if (item.getTag() != null) {
                    this.selectedItem = (DictionaryEntry) getItem((int) item.getTag());
                    String term = this.selectedItem.term;
                    this.activity.setSearchText(term);
                    this.selectedView = item;
                    bindItemView(this.selectedItem, this.zoomLayout, true);
                    this.selectedView.setBackgroundResource(R.drawable.selected_item_bg);
                    if (this.selectedWordPanel.getVisibility() == View.GONE) {
                        final Animation animation = AnimationUtils.loadAnimation(
                                this.activity, R.anim.show_from_bottom);
                        this.selectedWordPanel.startAnimation(animation);
                        this.selectedWordPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Called after zoomLayout has been rebound, so the zoom shows the newly chosen entry.
            this.activity.zoomClicked(null);

        }

    }

    @Override
    public final int getCount() {

        // The host's entry count is read once; later calls return the cached value without asking
        // the host.
        if (this.cachedCount == -1) {
            this.cachedCount = this.host.getEntryCount();
        }
        return this.cachedCount;
    }

    @Override
    public final Object getItem(int index) {
        // Negative indexes give null instead of reaching the host.
        if (index < 0) {
            return null;
        }
        return this.host.getEntry(index);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DictionaryEntry def = (DictionaryEntry) getItem(position);
        View view = convertView;
        // Only newly inflated rows get the touch listener; reused convertViews already have it.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.dicitemview, parent, false);
            view.setOnTouchListener(this);
        }
        // 250 is the character cap on the meaning HTML for list rows.
        bindItemView(def, view, false, 250);
        return view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The row is stored before the detector runs, so the tap callbacks know which row the
        // gesture belongs to. The detector's result is returned; it is true on down because
        // TapGestureListener.onDown returns true, which keeps the row receiving the rest of the
        // gesture.
        this.touchedView = view;
        return this.gestureDetector.onTouchEvent(event);
    }
}
