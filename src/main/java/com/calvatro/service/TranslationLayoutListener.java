/*
 * Positions the activity's translation box after a layout pass has measured it, using margins
 * stored in App.preferences, or centering it when those are missing or off screen. The listener
 * removes itself on its first callback, so each registration runs it once. It then sets the box
 * width from the measured text width and makes the text fill that box.
 */
package com.calvatro.service;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.syrebex.wikivajeh.App;

final class TranslationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TranslationActivity activity;

    TranslationLayoutListener(TranslationActivity translationActivity) {
        this.activity = translationActivity;
    }

    // Places the translation box at the saved margins, or centers it when they fall off screen.
    @Override
    public final void onGlobalLayout() {
        // Removed first so that the margin and width changes below, which request a new layout, do
        // not call this method again.
        this.activity.translationLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int contentWidth = this.activity.translationLayout.getMeasuredWidth();
        int contentHeight = this.activity.translationLayout.getMeasuredHeight();
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // Missing margins default to centered: on a 1080-wide screen with a 600-wide box, startX
        // is (1080 - 600) / 2 = 240.
        int startX = App.preferences.getInt("translationLeftMargin", (screenWidth - contentWidth) / 2);
        int startY = App.preferences.getInt("translationTopMargin", (screenHeight - contentHeight) / 2);
        // Only a margin outside 0 to screen size is replaced by the centered value. A margin
        // inside the screen is kept even if the box then runs past the right or bottom edge.
        if (startX < 0 || startX >= screenWidth) {
            startX = (screenWidth - contentWidth) / 2;
        }
        if (startY < 0 || startY >= screenHeight) {
            startY = (screenHeight - contentHeight) / 2;
        }
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) this.activity.translationLayout.getLayoutParams();
        relativeParams.setMargins(startX, startY, 0, 0);
        // The box width is the text's measured width plus 30 pixels, so it relies on the text
        // being measured in this same pass.
        relativeParams.width = this.activity.translationText.getMeasuredWidth() + 30;
        this.activity.translationLayout.setLayoutParams(relativeParams);
        ViewGroup.LayoutParams linearParams = this.activity.translationText.getLayoutParams();
        linearParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        this.activity.translationText.setLayoutParams(linearParams);
    }
}
