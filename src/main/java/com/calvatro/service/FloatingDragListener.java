/*
 * Moves the floating button up and down once a drag passes 20 pixels, and snaps it to the screen
 * side under the finger. On release after a drag, it stores y and gravity and consumes the event
 * so no click fires. A release without a drag returns false, so the tap reaches
 * FloatingClickListener.
 */
package com.calvatro.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;

/**
 * Listens for touch events on the floating view. If it is dragged to left and
 * right, it changes the floating view from left aligned to right aligned, and
 * stores the value.
 * 
 */
final class FloatingDragListener implements View.OnTouchListener {
	private final WindowManager.LayoutParams params;
	private int startY;
	private int downY;
	private boolean dragging;
	final FloatingButtonService service;

	FloatingDragListener(
			FloatingButtonService floatingButtonService,
			WindowManager.LayoutParams params) {
		service = floatingButtonService;
		this.params = params;
		dragging = false;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Raw coordinates are relative to the screen, so they stay consistent while the view
		// itself moves.
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();
		WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) v.getLayoutParams();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = Y;
			startY = lParams.y;
			dragging = false;
			break;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				SharedPreferences.Editor editor = App.preferences.edit();
				editor.putInt("floatingButtonTop", params.y);
				editor.putInt("gravity", params.gravity);
				editor.commit();
				return true;
			} else {
				dragging = false;
				return false;
			}

		case MotionEvent.ACTION_MOVE:
			WindowManager wm = (WindowManager) (service
					.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE));
			int width = wm.getDefaultDisplay().getWidth();
			int Ydiff = Y - downY;
			// Example: with downY 300, Y 315 gives a difference of 15 and no move. Y 330 gives 30,
			// so y becomes startY + 30.
			if (Math.abs(Ydiff) > 20) {
				lParams.y = Ydiff + startY;
				dragging = true;
			}
			// Handle the drag and drop feature
			if (X > width >> 1 && params.gravity != (Gravity.TOP | Gravity.RIGHT)) {
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				FloatingButtonService.floatingImage
						.setImageResource(R.drawable.floating_button_r);
				dragging = true;
			}
			if (X <= width >> 1 && params.gravity != (Gravity.TOP | Gravity.LEFT)) {
				params.gravity = Gravity.TOP | Gravity.LEFT;
				FloatingButtonService.floatingImage
						.setImageResource(R.drawable.floating_button_l);
				dragging = true;
			}
			// The layout is pushed only when this move changed the position or the side.
			if (dragging) {
				wm.updateViewLayout(v, lParams);
			}
			break;
		default:
			// Other actions, such as cancel, end a drag without saving it.
			dragging = false;
			break;
		}
		// Down and move are not consumed, so the view's own click detection still receives them.
		return false;
	}
}
