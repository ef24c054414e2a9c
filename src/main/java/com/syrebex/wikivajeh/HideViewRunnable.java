package com.syrebex.wikivajeh;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.dadestan.lawterminology.R;

/**
 * Fades out the speech glow and unchecks the speech toggle once speaking ends; must run on the UI
 * thread.
 */
final class HideViewRunnable
  implements Runnable
{
  final TtsCompletionListener listener;

  HideViewRunnable(TtsCompletionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    this.listener.activity.speechGlowFrame.setAnimation(AnimationUtils.loadAnimation(this.listener.activity, R.anim.hide));
    // INVISIBLE, so the glow frame keeps its layout space and the surrounding views do not shift.
    this.listener.activity.speechGlowFrame.setVisibility(View.INVISIBLE);
    this.listener.activity.speechToggleButton.setChecked(false);
  }
}
