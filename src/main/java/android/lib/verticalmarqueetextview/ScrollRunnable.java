/*
 * Scrolls a text view up by one pixel per run inside its parent. Once the text has passed fully
 * above the top, it moves the text below the parent so it comes back in. It does nothing while the
 * text fits or has no size yet.
 */
package android.lib.verticalmarqueetextview;

import android.view.ViewGroup;
import android.widget.TextView;

final class ScrollRunnable implements Runnable {

	private final ViewGroup parent;
	private final TextView textView;
	
	public ScrollRunnable(ViewGroup parent, TextView textView) {
        this.parent = parent;
        this.textView = textView;
    }
	
	/**
	 * Content height is the line count times the line height. It is 0 when there are no lines, for
	 * example before layout.
	 */
	private final int getTextViewHeight(TextView textView) {
		int result = 0;
        if (textView.getLineCount() > 0) {
            result = textView.getLineCount() * textView.getLineHeight();
        }
        return result;
    }
	
	@Override
	public final void run() {
		int textViewHeight = getTextViewHeight(textView);
		int parentHeight = parent.getHeight();
		
		if((textViewHeight<=0) || (parentHeight<=0) || (textViewHeight<=parentHeight)) return;
		
		// Example: parent 100 and text 300. Once scrollY reaches 300 it jumps to -100, so the text
		// starts again just below the bottom edge.
		if(textView.getScrollY()>=textViewHeight) {
			textView.scrollTo(0, -parentHeight);
		} else {
			textView.scrollBy(0, 1);
		}
		textView.invalidate();
	}
}
