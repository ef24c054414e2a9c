/*
 * Fetches speech audio for the speaker's text on a worker thread, caches each clip in the data
 * directory under the md5 of its text, and adds the text keys to the shared pending queue for
 * playback. Text made only of ASCII letters is first tried as a single-word pronunciation clip.
 * Any other text, or a failed single-word fetch, is split into sentence chunks, and each chunk is
 * fetched with a token. Every queue change happens under the pendingQueue lock, which
 * PlaybackRunnable and PlaybackCompletionListener also take. A playback thread starts only when no
 * MediaPlayer is active, and interrupting this thread cancels playback.
 */
package com.syrebex.wikivajeh;

import android.net.Uri;

import com.syrebex.ArabicText;
import com.syrebex.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class AudioDownloadTask implements Runnable
{
    final SpeechManager speaker;

    AudioDownloadTask(SpeechManager speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public final void run()
    {
        File cache = new File(App.getDataDirectory());

        // Only names of 31 or more characters are listed, as set by CacheFileFilter; listFiles
        // gives null if the directory can't be read, hence the null check.
        File[] files = cache.listFiles(new CacheFileFilter(speaker));

        // keep only the two most recently used cached clips
        if (files != null && files.length > 2)
        {
            // The sort puts the oldest files first, so the loop deletes all but the last two; for
            // example, 5 files lose indices 0, 1 and 2.
            Arrays.sort(files, new LastModifiedComparator(speaker));
            for (int i = 0; i < files.length - 2; i++)
                files[i].delete();
        }

        HttpClient client = new DefaultHttpClient();
        // Connect and read waits are both capped at 7000 ms, so a stalled server ends in an
        // exception that goes to the catch below.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 7000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 7000);

        HttpGet request;
        HttpResponse response;
        InputStream inputStream;
        BufferedOutputStream bos;
        File file;
        byte[] buffer = new byte[10000];
        int count, total, status;
        FileOutputStream fos;
        String text;
        ArrayList<String> chunks;

        // The pattern accepts only the letters A to Z in either case and nothing else; an empty
        // text also matches and takes this path.
        if (speaker.text.matches("[a-zA-Z]*"))
        {
            // Lower-casing with a fixed locale keeps the URL and the md5 cache key independent of
            // the device language, so "Apple" and "apple" share one file.
            text = speaker.text.toLowerCase(Locale.US);
            file = new File(App.getDataDirectory(), CommonUtils.md5(text));

            try
            {
                if (! file.exists())
                {
                    request = new HttpGet("https://ssl.gstatic.com/dictionary/static/sounds/de/0/" + text + ".mp3");

                    response = client.execute(request);

                    // getFirstHeader returns null when the header is absent, so a reply without
                    // Content-Length throws here and goes to catch, as does a non-numeric value.
                    total = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());

                    status = response.getStatusLine().getStatusCode();

                    // Only 200 or 206 with a positive length is saved; any other reply becomes an
                    // exception, so the chunked path below is tried.
                    if ((status == 200 || status == 206) && total > 0)
                    {
                        inputStream = response.getEntity().getContent();

                        file.createNewFile();

                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos, 256 * 1024);

                        // Copying stops at end of stream or when the thread is interrupted; an
                        // interrupted copy leaves a short file, which the cancel branch below
                        // deletes.
                        while ((count = inputStream.read(buffer)) > 0 && ! Thread.currentThread().isInterrupted())
                        {
                            bos.write(buffer, 0, count);
                        }

                        bos.close();
                        fos.close();
                        inputStream.close();
                    }
                    else
                    {
                        throw new Exception("network not found");
                    }
                }
                else // update file age
                {
                    // Touching a cached clip marks it as recently used, so the keep-two-newest
                    // rule at the top of run keeps it.
                    file.setLastModified(new Date().getTime());
                }

                synchronized (speaker.pendingQueue)
                {
                    // Thread.interrupted reads and clears the flag; this path returns right after,
                    // so the flag is not read again.
                    if (! Thread.interrupted())
                    {
                        speaker.pendingQueue.add(text);
                        // A null player means nothing is playing, so a playback thread is started;
                        // otherwise PlaybackCompletionListener starts the next one when the
                        // current clip ends.
                        if (SpeechManager.mediaPlayer == null)
                            new Thread(speaker.fileTask).start();
                    }
                    else // cancel playback
                    {
                        file.delete();
                        speaker.pendingQueue.clear();

                        if (speaker.internalCompletionListener != null)
                            speaker.internalCompletionListener.onUtteranceCompleted(null);
                    }
                }

                synchronized (speaker.pendingQueue)
                {
                    SpeechManager.trimCache(speaker);
                }

                // Returning here skips the chunked fetch, because the word is already queued or
                // cancelled.
                return;
            }
            catch (Exception e)
            {
                // network operation failed; a partly written clip is not kept
                file.delete();
            }
        }

        int i, retries = 0;
        // Reached when the text is not letters only or the single-word fetch failed.
        chunks = SpeechManager.splitSentences(speaker.text);
        for (i = 0; i < chunks.size() && ! Thread.interrupted(); i++)
        {
            text = chunks.get(i);

            file = new File(App.getDataDirectory(), CommonUtils.md5(text));

            try
            {
                if (! file.exists())
                {
                    String token = CommonUtils.fetchToken(text);
                    if (token == null)
                        throw new Exception("network not found");

                    String url = "http://translate.google.com/translate_tts?ie=UTF-8&q=%s&tl=";

                    // The language is en when ArabicText judges Latin letters dominant, otherwise
                    // ar.
                    url += ArabicText.isLatinDominant(text) ? "en" : "ar";

                    url += "&total=%d&idx=%d&textlen=%d&tk=%s&client=t&prev=input";

                    // Placeholders fill in order: the encoded text, the chunk count, this chunk's
                    // index from 0, its length and the token; for example, the second of three
                    // chunks gives total=3&idx=1.
                    url = String.format(Locale.US, url, Uri.encode(text), chunks.size(), i, text.length(), token);

                    request = new HttpGet(url);

                    response = client.execute(request);
                    total = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());

                    status = response.getStatusLine().getStatusCode();

                    if ((status == 200 || status == 206) && total > 0)
                    {
                        inputStream = response.getEntity().getContent();

                        file.createNewFile();

                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos, 256 * 1024);

                        while ((count = inputStream.read(buffer)) > 0 && ! Thread.currentThread().isInterrupted())
                        {
                            bos.write(buffer, 0, count);
                        }

                        bos.close();
                        fos.close();
                        inputStream.close();
                    }
                    else if (i == 0 || ++retries > 3)
                    {
                        // Reached when the first chunk fails, or when the retries counter passes
                        // 3; retries is shared by all chunks and never reset, so the fourth failed
                        // reply in the run throws.
                        throw new Exception("network not found");
                    }
                    else
                    {
                        i--; // retry same chunk, at most three times in all
                        // continue still runs i++, which cancels the decrement, so the same chunk
                        // is fetched again.
                        continue;
                    }
                }
                else // update file age
                {
                    file.setLastModified(new Date().getTime());
                }

                synchronized (speaker.pendingQueue)
                {
                    // The flag is kept, so the loop ends after a cancel.
                    if (! Thread.currentThread().isInterrupted())
                    {
                        speaker.pendingQueue.add(text);
                        if (SpeechManager.mediaPlayer == null)
                            new Thread(speaker.fileTask).start();
                    }
                    else // cancel playback
                    {
                        file.delete();
                        speaker.pendingQueue.clear();

                        if (speaker.internalCompletionListener != null)
                            speaker.internalCompletionListener.onUtteranceCompleted(null);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // a partly written clip is not kept
                file.delete();
                // After posting the notifier, the loop goes on to the next chunk, so each chunk
                // that fails posts its own notifier.
                speaker.handler.post(new NetworkErrorNotifier(this));
            }
        }

        synchronized (speaker.pendingQueue)
        {
            // trimCache is called under the same lock that guards every queue change, just as in
            // the single-word path.
            SpeechManager.trimCache(speaker);
        }
    }
}
