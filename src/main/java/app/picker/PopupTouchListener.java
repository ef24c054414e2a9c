/*
 * Closes the owning popup when a touch lands outside it.
 */
package app.picker;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {

	final BasePopup owner;
	
	PopupTouchListener(BasePopup owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		// Only outside touches are consumed; all other events return false and are handled
		// normally.
		if((event.getAction()==MotionEvent.ACTION_OUTSIDE)) {
			owner.popupWindow.dismiss();
			result = true;
		}
		return result;
	}
}
