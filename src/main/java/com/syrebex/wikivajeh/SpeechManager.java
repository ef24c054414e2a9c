/*
 * Speaks a term from a cached audio file, an online task, or the device's TextToSpeech engine,
 * tried in that order. speak normalizes the text, raises a low media volume and calls
 * speakWithFallback. That method picks a path and either starts PlaybackRunnable or
 * AudioDownloadTask on a thread of its own, or calls speakWithTts. pendingQueue is both the queue
 * of texts for playback and the lock guarding speechThread and the static mediaPlayer. When
 * nothing can be played, internalCompletionListener is called at once, so callers still see
 * completion.
 */
package com.syrebex.wikivajeh;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.syrebex.ArabicText;
import com.syrebex.Base64;
import com.syrebex.CommonUtils;
import com.dadestan.lawterminology.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public final class SpeechManager {
    /**
     * Text of the current request, set by speak; null or empty means nothing is spoken.
     */
    String text;
    Handler handler = new Handler();

    /**
     * True from a tts.speak call until onUtteranceDone; together with lastText, it turns a
     * repeated request into a stop.
     */
    boolean speaking = false;
    // لیست کلمات در صف ارسال به موتور سنتز گفتار
    ArrayList<String> pendingQueue = new ArrayList<String>();
    String lastText;
    private Runnable onlineTask = new AudioDownloadTask(this);
    TextToSpeech.OnUtteranceCompletedListener userCompletionListener;
    TextToSpeech.OnUtteranceCompletedListener internalCompletionListener;
    /**
     * Thread running onlineTask; non-null while an online request is in flight.
     */
    Thread speechThread;

    Runnable fileTask = new PlaybackRunnable(this);
    /**
     * Shared by all instances. A non-null player means a clip is active, and the next request
     * stops it instead of starting another.
     */
    static MediaPlayer mediaPlayer;

    public SpeechManager(TextToSpeech.OnUtteranceCompletedListener userCompletionListener) {
        this.userCompletionListener = userCompletionListener;
        this.internalCompletionListener = new UtteranceListener(this);
    }

    // Splits the text at periods (except those followed by a digit);
    // pieces longer than 99 characters are broken at a whitespace.
    static ArrayList splitSentences(String input) {
        int searchFrom = 0;
        // Newlines become periods and runs of periods collapse, so "Hi.\nBye" becomes "Hi.Bye" and
        // splits into "Hi." and "Bye".
        String normalized = input.replace('\n', '.').replaceAll("\\.+", ".");
        ArrayList parts = new ArrayList();
        int start = 0;
        while (start < normalized.length()) {
            int end = normalized.indexOf(".", searchFrom);
            // With no further period, the rest of the text becomes the final piece.
            if (end < 0) {
                end = normalized.length() - 1;
            } else if (end < normalized.length() - 1 && normalized.charAt(end + 1) >= '0'
                    && normalized.charAt(end + 1) <= '9') {
                // A period followed by a digit is treated as a decimal point: for "3.5 km." the
                // search moves past it, and the piece is "3.5 km.".
                searchFrom = end + 1;
                continue;
            }
            if (end - start + 1 > 99) {
                boolean broken = false;
                // Scans back from index start+99 for whitespace; the whitespace character is kept
                // at the end of the piece.
                for (int pos = start + 99; pos >= start; pos--) {
                    char ch = normalized.charAt(pos);
                    if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' || ch == '\f') {
                        parts.add(normalized.substring(start, pos + 1));
                        searchFrom = pos + 1;
                        start = searchFrom;
                        broken = true;
                        break;
                    }
                }
                // Without any whitespace, the piece is cut at exactly 99 characters.
                if (!broken) {
                    parts.add(normalized.substring(start, start + 99));
                    searchFrom = start + 99;
                    start = searchFrom;
                }
                continue;
            }
            parts.add(normalized.substring(start, end + 1));
            searchFrom = end + 1;
            start = searchFrom;
        }
        return parts;
    }

    // Keeps the two most recently used cached clips and every clip still queued for playback;
    // called under the queue's lock.
    static void trimCache(SpeechManager speaker) {
        File[] files = new File(App.getDataDirectory()).listFiles(new CacheFileFilter(speaker));
        // With two or fewer cached files, nothing is deleted.
        if (files == null || files.length <= 2)
            return;
        ArrayList<String> queued = new ArrayList<String>();
        for (String queuedText : speaker.pendingQueue)
            queued.add(CommonUtils.md5(queuedText));
        // Files are ordered by LastModifiedComparator, and all but the last two may be deleted. A
        // file is kept if its name equals the MD5 of a queued text, which is how cached clips are
        // named.
        Arrays.sort(files, new LastModifiedComparator(speaker));
        for (int i = 0; i < files.length - 2; i++)
            if (!queued.contains(files[i].getName()))
                files[i].delete();
    }

    // Called when an utterance ends, so the next speak starts anew.
    final void onUtteranceDone() {
        // Locks on pendingQueue, the same lock speakWithFallback uses, so a new request never sees
        // the state half reset.
        synchronized (this.pendingQueue) {
            this.speaking = false;
            this.speechThread = null;
        }
    }

    /**
     * Returns true only when playback or a download thread was started, or when speakWithTts
     * reports success; false makes speak signal completion itself. Order of checks: a cached file
     * for the lower-cased text; type 2 without network shows a notice; with network, a type other
     * than 1 and non-SSML text goes online; everything else uses the device engine.
     */
    private boolean speakWithFallback() {
        boolean played = false;
        int ttsType = App.preferences.getInt("selectedTTSType", 0);
        // بررسی می‌کنیم که آیا نسخه فایل صوتی از کلمه مورد نظر برای انگلیسی
        // در همین دستگاه وجود دارد یا نه
        String lower = this.text.toLowerCase(Locale.US);
        File file = new File(App.getDataDirectory(), CommonUtils.md5(lower));
        if (file.exists()) {
            // Refreshing the modification time marks the file as recently used for trimCache.
            file.setLastModified(new Date().getTime());
            synchronized (this.pendingQueue) {
                // An active clip is stopped and the queue cleared instead of starting playback, so
                // a second request acts as a stop.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    this.pendingQueue.clear();
                } else {
                    this.pendingQueue.add(lower);
                    Thread fileThread = new Thread(this.fileTask);
                    fileThread.start();
                    played = true;
                }
            }
        } else if (ttsType == 2
                && !CommonUtils.isNetworkConnected()) {
            String text = App.instance.getString(R.string.onlineTTSNotAvailable);
            ArabicText.showToast(App.instance, text);
        } else if (ttsType != 1
                && CommonUtils.isNetworkConnected()
                && !this.text.startsWith("<speak xml:lang=\"en-US\">")) {
            synchronized (this.pendingQueue) {
                // A download starts only when neither a download thread nor a player was active.
                // Otherwise the active one is stopped, and this request ends there.
                boolean start = (this.speechThread == null)
                        && (mediaPlayer == null);
                if (this.speechThread != null) {
                    this.speechThread.interrupt();
                    this.speechThread = null;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    this.pendingQueue.clear();
                }
                if (start) {
                    this.speechThread = new Thread(this.onlineTask);
                    this.speechThread.start();
                    played = true;
                }
            }
        } else {
            played = speakWithTts();
        }
        return played;
    }

    /**
     * Entry point for speaking a term.
     */
    public final void speak(String term) {
        final DictionaryEntry def = App.getSearchResult();
        // The current search result's example is saved, Base64-encoded, under the MD5 of its
        // lower-cased term. speakWithFallback looks up the same name, so speaking that term finds
        // a cached file. An existing file only gets its time refreshed, and write errors are
        // ignored.
        if (def != null && def.example != null && def.term != null) {
            File file = new File(App.getDataDirectory(),
                    CommonUtils.md5(def.term.toLowerCase(Locale.US)));
            try {
                if (!file.exists()) {
                    file.createNewFile();
                    FileOutputStream fileStream = new FileOutputStream(file);
                    byte[] bytes = Base64.encode(def.example.getBytes()).getBytes();
                    fileStream.write(bytes);
                    fileStream.close();
                } else {
                    file.setLastModified(new Date().getTime());
                }
            } catch (Exception ignored) {
            }
        }
        this.text = null;
        // Non-Latin text and SSML markup are spoken as given; other Latin-dominant text has its
        // HTML stripped first.
        if (term != null) {
            if (!ArabicText.isLatinDominant(term)) {
                this.text = term;
            } else if (term.startsWith("<speak xml:lang=\"en-US\">")) {
                this.text = term;
            } else {
                this.text = CommonUtils.stripHtml(term);
            }
        }
        // Null or empty text ends immediately with a completion callback whose utterance id is
        // null.
        if (this.text == null || this.text.length() == 0) {
            if (internalCompletionListener != null) {
                internalCompletionListener.onUtteranceCompleted(null);
            }
            return;
        }
        AudioManager audioManager = (AudioManager) App.instance.getSystemService(
                Context.AUDIO_SERVICE);
        // A volume below a third of the maximum is raised to a third. With a maximum of 15, level
        // 4 becomes 5, and a toast tells the user the volume is low.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                < (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3,
                    AudioManager.FLAG_SHOW_UI);
            String msg = "میزان صدا رسانه کم است!\n"
                    + "با کلیدهای ولوم، صدا را زیاد کنید";
            ArabicText.showToast(App.instance, msg);
        }
        if (!speakWithFallback()) {
            if (internalCompletionListener != null) {
                internalCompletionListener.onUtteranceCompleted(null);
            }
        }
    }

    /**
     * The engine and parameter map are static, shared by all SpeechManager instances, and created
     * lazily.
     */
    private static TextToSpeech tts;
    private static HashMap utteranceParams;

    /**
     * Speaks text on the device engine under the instance lock. The first call with TTS enabled
     * only creates the engine with TtsInitListener and returns true without speaking here. With
     * TTS disabled and no engine, it shows a notice and returns false.
     */
    public final boolean speakWithTts() {
        boolean newSpeaking = true;
        synchronized (this) {
            if (tts == null && App.preferences.getBoolean("isTTSEnabled", false)) {
                tts = new TextToSpeech(App.instance,
                        new TtsInitListener(this));
            } else if (tts == null) {
                String message = App.instance.getString(R.string.offlineTTSNotAvailable);
                ArabicText.showToast(App.instance, message);
                return false;
            } else {
                // The utterance id parameter is what makes the engine report completion to the
                // listener for this utterance.
                if (utteranceParams == null) {
                    utteranceParams = new HashMap();
                    utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                            "stringId");
                }
                tts.setOnUtteranceCompletedListener(this.internalCompletionListener);
                // Latin-dominant text switches the engine to US English at 0.9 speed, and other
                // text to the root locale at normal speed; each switch happens only when the
                // engine's language is not already that locale.
                if (ArabicText.isLatinDominant(this.text)) {
                    if (tts.getLanguage() != Locale.US) {
                        tts.setLanguage(Locale.US);
                        tts.setSpeechRate(0.90f);
                    }
                } else if (tts.getLanguage() != Locale.ROOT) {
                    tts.setLanguage(Locale.ROOT);
                    tts.setSpeechRate(1.0f);
                }
                // a repeated request for the text being spoken stops it
                if (this.text != null && this.text.equals(this.lastText)
                        && this.speaking) {
                    tts.stop();
                    return false;
                }
                // Queue mode 0 is QUEUE_FLUSH, which drops anything still queued in the engine.
                tts.speak(this.text, 0, utteranceParams);
                this.speaking = true;
                this.lastText = this.text;
            }
        }
        return newSpeaking;
    }
}
