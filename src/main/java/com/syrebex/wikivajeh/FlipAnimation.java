/*
 * Flips from one view to another in 200 ms, rotating around the horizontal (X) axis through the
 * view's centre. The Camera and the centre are set in initialize, which the animation framework
 * calls before applyTransformation. At the halfway point, fromView is hidden and toView shown, and
 * the angle jumps back by 180 degrees so the second view starts edge-on and turns to face the
 * screen.
 */
package com.syrebex.wikivajeh;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private boolean clockwise = true;
    private Camera camera;
    private float centerX;
    private float centerY;
    private View fromView;
    private View toView;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(200); // In milliSeconds
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The PI factors cancel, so degrees = interpolatedTime * 180. For example, 0.25 gives 45;
        // 0.5 gives 90, which becomes -90 after the shift below; 1.0 gives 0.
        float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            this.fromView.setVisibility(View.GONE);
            this.toView.setVisibility(View.VISIBLE);
        }
        // clockwise is never changed from true, so the angle is always negated.
        if (this.clockwise) {
            degrees = -degrees;
        }
        final Matrix matrix = transformation.getMatrix();

        this.camera.save();
        this.camera.rotateX(degrees);
        this.camera.getMatrix(matrix);
        this.camera.restore();

        // Translating before and after moves the pivot to the view's centre, so it turns about its
        // middle rather than its top-left corner.
        matrix.preTranslate(-this.centerX, -this.centerY);
        matrix.postTranslate(this.centerX, this.centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // This is integer division, so a width of 301 gives 150.
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.camera = new Camera();
    }
}
