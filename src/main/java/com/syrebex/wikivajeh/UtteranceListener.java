/*
 * Forwards each finished utterance from the device engine: the speaker first updates its own
 * state, then the id is passed to the user's listener if one is set.
 */
package com.syrebex.wikivajeh;

import android.speech.tts.TextToSpeech;

final class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener
{
    final SpeechManager speaker;

    UtteranceListener(SpeechManager speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public final void onUtteranceCompleted(String utteranceId)
    {
        speaker.onUtteranceDone();

        if (speaker.userCompletionListener != null)
            speaker.userCompletionListener.onUtteranceCompleted(utteranceId);
    }
}
