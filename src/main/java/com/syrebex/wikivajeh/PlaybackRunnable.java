/*
 * Plays the head entry of the pending queue from its cached file while holding the queue lock, so
 * at most one player is set up at a time. Every end, whether the clip finishes, is missing or
 * fails, goes through PlaybackCompletionListener, which pops the head and chains the next playback
 * thread.
 */
package com.syrebex.wikivajeh;

import android.media.MediaPlayer;

import com.syrebex.CommonUtils;

import java.io.File;

final class PlaybackRunnable implements Runnable
{
    final SpeechManager speaker;

    PlaybackRunnable(SpeechManager speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public final void run()
    {
        synchronized (speaker.pendingQueue)
        {
            // Nothing happens if a player is already active or the queue is empty; in the first
            // case, the active player's completion starts the next clip.
            if (SpeechManager.mediaPlayer == null && speaker.pendingQueue.size() > 0)
            {
                MediaPlayer.OnCompletionListener listener;
                listener = new PlaybackCompletionListener(this);

                File file;
                file = new File(App.getDataDirectory(), CommonUtils.md5(speaker.pendingQueue.get(0)));

                try
                {
                    SpeechManager.mediaPlayer = new MediaPlayer();

                    if (file.exists())
                    {
                        SpeechManager.mediaPlayer.setDataSource(file.getAbsolutePath());
                        SpeechManager.mediaPlayer.setOnCompletionListener(listener);
                        SpeechManager.mediaPlayer.prepare();
                        SpeechManager.mediaPlayer.start();
                    }
                    else
                    {
                        // A missing file, for example one removed by cache cleanup or a cancel, is
                        // skipped by calling completion directly; Java locks are reentrant, so its
                        // nested synchronized on the same queue does not block.
                        listener.onCompletion(null); // skip
                    }
                }
                catch (Exception e)
                {
                    // A clip that fails to load or play is deleted, so a later request downloads
                    // it again.
                    file.delete();

                    listener.onCompletion(null); // skip
                }
            }
        }
    }
}
