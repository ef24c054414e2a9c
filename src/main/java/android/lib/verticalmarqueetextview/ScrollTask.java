/*
 * Runs on a background thread and posts one ScrollRunnable step to the UI thread, then sleeps for
 * a time set by the marquee's speed. It repeats until the marquee stops scrolling or is detached
 * from its window.
 */
package android.lib.verticalmarqueetextview;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.TextView;

final class ScrollTask extends AsyncTask {

	final VerticalMarqueeTextView marquee;
	
	ScrollTask(VerticalMarqueeTextView marquee) {
		this.marquee = marquee;
	}

	/**
	 * Only the first view is used, and its context must be an Activity so the steps can run on the
	 * UI thread.
	 */
	private Void scroll(TextView... textViewArr) {
        Activity activity = (Activity) textViewArr[0].getContext();
        ScrollRunnable scrollRunnable = new ScrollRunnable((ViewGroup) textViewArr[0].getParent(), textViewArr[0]);
        do {
            if (!marquee.scrolling || marquee.detached) {
                return null;
            }
            activity.runOnUiThread(scrollRunnable);
            try {
                // Speed is clamped to 1..1000, so the pause is between 1000 ms and 1 ms. Example:
                // speed 50 gives 20 ms, or about 50 pixels per second.
                Thread.sleep((long) (1000.0d / marquee.speed));
            } catch (InterruptedException e) {
            }
        } while (marquee.scrolling);
        return null;
    }

    @Override
    protected final Object doInBackground(Object... paramsarr) {
    	// execute is given a TextView[], so the varargs array is itself a TextView[] and this cast
    	// holds.
    	return scroll((TextView[])paramsarr);
    }
}
