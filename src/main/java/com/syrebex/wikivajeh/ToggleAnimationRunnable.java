package com.syrebex.wikivajeh;

import android.view.animation.AnimationUtils;

import com.dadestan.lawterminology.R;

/**
 * Syncs the menu toggle and the dim overlay with the menu controller's current open state; meant
 * to run on the UI thread.
 */
final class ToggleAnimationRunnable
  implements Runnable
{
  final WikiVajehActivity activity;

  ToggleAnimationRunnable(WikiVajehActivity paramWikiVajehActivity)
  {
    this.activity = paramWikiVajehActivity;
  }

  @Override
  public final void run()
  {
    // Visibility constants: 0 is VISIBLE and 8 is GONE, so the dim view takes no layout space
    // while the menu is closed.
    if (this.activity.menuController.isShowing())
    {
      this.activity.menuToggleButton.setChecked(true);
      this.activity.menuDimView.setVisibility(0);
      this.activity.menuDimView.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.show));
    }
    else
    {
      this.activity.menuToggleButton.setChecked(false);
      this.activity.menuDimView.setVisibility(8);
      this.activity.menuDimView.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.hide));
    }
  }
}
