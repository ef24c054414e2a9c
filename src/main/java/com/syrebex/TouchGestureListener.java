/*
 * Feeds TouchableRelativeLayout's gesture detector: a double tap runs the layout's doubleTapAction
 * when one is set. Every callback returns false, so the layout never intercepts touches and its
 * children keep receiving them.
 */
package com.syrebex;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
	final TouchableRelativeLayout layout;

	TouchGestureListener(TouchableRelativeLayout l) {
		layout = l;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		// doubleTapAction stays null until setDoubleTapAction is called.
		if (layout.doubleTapAction != null)
			layout.doubleTapAction.run();
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e){
		return false;
	}
}
