/*
 * Receives TextToSpeech utterance completions, possibly off the UI thread, and posts
 * HideViewRunnable to the UI thread to hide the speech glow and uncheck the toggle.
 */
package com.syrebex.wikivajeh;

import android.speech.tts.TextToSpeech;

final class TtsCompletionListener
  implements TextToSpeech.OnUtteranceCompletedListener
{
  final WikiVajehActivity activity;

  TtsCompletionListener(WikiVajehActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onUtteranceCompleted(String utteranceId)
  {
    this.activity.runOnUiThread(new HideViewRunnable(this));
  }
}
