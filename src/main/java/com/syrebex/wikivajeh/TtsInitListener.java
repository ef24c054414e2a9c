/*
 * Handles the device text-to-speech engine finishing setup: on success it speaks through that
 * engine, otherwise it reports completion to the internal listener, so the end of speech is still
 * signalled.
 */
package com.syrebex.wikivajeh;

import android.speech.tts.TextToSpeech;

final class TtsInitListener implements TextToSpeech.OnInitListener
{
    final SpeechManager speaker;

    TtsInitListener(SpeechManager speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public final void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS)
        {
            speaker.speakWithTts();
        }
        else if (speaker.internalCompletionListener != null)
        {
            speaker.internalCompletionListener.onUtteranceCompleted(null);
        }
    }
}
