/*
 * Brings the menu toggle button and the dim overlay in line with menuController.isShowing(). When
 * the menu is open it checks the button and shows the overlay with the show animation; when closed
 * it unchecks the button and hides the overlay with the hide animation. The state is read each
 * time it runs, so repeated runs leave the views matching the current menu state.
 */
package com.syrebex.wikivajeh;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.dadestan.lawterminology.R;

final class ToggleAnimationRunnable
  implements Runnable
{
  final WikiVajehActivity activity;

  ToggleAnimationRunnable(WikiVajehActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // GONE, so the dim view takes no layout space while the menu is closed.
    if (this.activity.menuController.isShowing())
    {
      this.activity.menuToggleButton.setChecked(true);
      this.activity.menuDimView.setVisibility(View.VISIBLE);
      this.activity.menuDimView.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.show));
    }
    else
    {
      this.activity.menuToggleButton.setChecked(false);
      this.activity.menuDimView.setVisibility(View.GONE);
      this.activity.menuDimView.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.hide));
    }
  }
}
