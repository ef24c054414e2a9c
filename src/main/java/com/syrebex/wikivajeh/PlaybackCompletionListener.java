/*
 * Runs when a clip ends or is skipped. Under the queue lock it removes the head entry, which is
 * the one PlaybackRunnable played, and releases the player if one is given. It then clears the
 * shared player reference, and either starts another playback thread if entries remain or tells
 * the internal completion listener that the queue is done.
 */
package com.syrebex.wikivajeh;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
    final PlaybackRunnable owner;

    PlaybackCompletionListener(PlaybackRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        synchronized (owner.speaker.pendingQueue)
        {
            owner.speaker.pendingQueue.remove(0);

            if (mp != null)
                mp.release();
            SpeechManager.mediaPlayer = null;

            if (owner.speaker.pendingQueue.size() > 0)
            {
                new Thread(owner.speaker.fileTask).start();
            }
            else
            {
                if (owner.speaker.internalCompletionListener != null)
                    owner.speaker.internalCompletionListener.onUtteranceCompleted(null);
            }
        }
    }
}
