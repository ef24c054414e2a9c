/*
 * A RelativeLayout that watches the touches bound for its children to detect a double tap and run
 * the action set through setDoubleTapAction, while the children still handle those touches as
 * usual.
 */
package com.syrebex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TouchableRelativeLayout extends RelativeLayout implements View.OnClickListener{
	GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new TouchGestureListener(this);
	Runnable doubleTapAction;
	public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registering a click listener, even with the empty onClick below, makes the layout
		// clickable, so it receives touches that no child takes.
		setOnClickListener(this);
	}

	public TouchableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public TouchableRelativeLayout(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public final void setDoubleTapAction(Runnable action) {
		doubleTapAction = action;
	}

	@Override
	public void onClick(View v) {
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The detector is created on the first intercepted event and reused after that.
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		// Returns the detector's result, which stays false with TouchGestureListener, so the
		// layout never takes the event stream away from its children.
		return gestureDetector.onTouchEvent(event);
	}
}
