package com.syrebex.wikivajeh;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Runs a view animation to its end, as drawing frames would. */
final class AnimationTime {
	static void runToEnd(Animation animation) {
		// An animation needs initialize before getTransformation; the sizes do not matter here.
		animation.initialize(10, 10, 10, 10);
		if (!animation.hasStarted())
			animation.setStartTime(0);
		// One millisecond past start plus duration ends the animation, so its end callbacks run.
		animation.getTransformation(animation.getStartTime() + animation.getDuration() + 1, new Transformation());
	}
}
