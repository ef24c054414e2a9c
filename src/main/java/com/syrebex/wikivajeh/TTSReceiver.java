/*
 * Speaks a word when it receives a broadcast, using the WORD_FOR_TTS extra if present and
 * otherwise the term of App's last search result; if neither exists, nothing is spoken.
 */
package com.syrebex.wikivajeh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TTSReceiver extends BroadcastReceiver {
    /**
     * Created on the first broadcast and reused by later ones for as long as the process lives.
     */
    static SpeechManager tts; 

    public void onReceive(Context context, Intent intent) {
        // Applies the saved language before any speech setup.
        App.applyLanguage(App.instance);
        if (tts == null)
            tts = new SpeechManager(null);
        String input = null;
        if (intent.getExtras() != null
                && intent.getExtras().containsKey("WORD_FOR_TTS")) {
            input = intent.getExtras().getString("WORD_FOR_TTS");
        } else if(App.getSearchResult() != null) {
            DictionaryEntry r = App.getSearchResult();
            input = r.term;
        }
        if (input != null)
        tts.speak(input);        
    }    
}
