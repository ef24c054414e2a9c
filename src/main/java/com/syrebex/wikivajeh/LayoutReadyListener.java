/*
 * One-shot layout listener: after the word field's next global layout it asks the activity to
 * select all, then unregisters so later layouts do not repeat it.
 */
package com.syrebex.wikivajeh;

import android.view.ViewTreeObserver;

final class LayoutReadyListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final DatabaseLoadTask task;

  LayoutReadyListener(DatabaseLoadTask task)
  {
    this.task = task;
  }

  @Override
  public final void onGlobalLayout()
  {
    this.task.activity.scheduleSelectAll();
    this.task.activity.wordEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
