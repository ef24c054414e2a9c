/*
 * Smoothly scrolls the ScrollView by the smallest vertical amount that brings the target view
 * fully into sight, and leaves it alone when already visible.
 */
package menu.activities;

import android.view.View;
import android.widget.ScrollView;

final class ScrollToViewRunnable implements Runnable {

	private final ScrollView scrollView;
	private final View targetView;

	final SettingsActivity activity;

	ScrollToViewRunnable(SettingsActivity activity, ScrollView sv, View v)
	{
		this.activity = activity;
		this.scrollView = sv;
		this.targetView = v;
	}

	@Override public final void run()
	{
		// Target starts above the viewport, so align its top with the viewport's top.
		if (scrollView.getScrollY() > targetView.getTop()) {
			scrollView.smoothScrollTo(0, targetView.getTop());
		}
		else if ((scrollView.getScrollY() + scrollView.getHeight() < targetView.getBottom())) {
			// Target ends below the viewport, e.g. bottom 900 and height 600 gives scroll 300.
			scrollView.smoothScrollTo(0, targetView.getBottom() - scrollView.getHeight());
		}
	}
}
