/*
 * Positions the widget dialog's main layout once its size is known. On the first global layout
 * pass it unregisters itself and reads the measured size and the screen size. It then sets the
 * layout's top-left margins to the saved translation position, or to the centered position when
 * nothing is saved or the saved value falls off-screen.
 */
package com.syrebex.wikivajeh;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

final class WidgetPositionListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
	final WidgetDialogActivity activity;

	WidgetPositionListener(WidgetDialogActivity activity) {
		this.activity = activity;
	}

	public final void onGlobalLayout() {
        // Removing itself first makes this run only once; setLayoutParams starts another layout
        // pass that would otherwise call it again.
        activity.mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int w = activity.mainLayout.getMeasuredWidth();
        int h = activity.mainLayout.getMeasuredHeight();
        WindowManager windowManager=(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        int screen_width=windowManager.getDefaultDisplay().getWidth();
        int screen_height=windowManager.getDefaultDisplay().getHeight();
        int translationLeftMargin=App.preferences.getInt("translationLeftMargin",(screen_width-w)/2);
        int translationTopMargin=App.preferences.getInt("translationTopMargin",(screen_height-h)/2);
        // Example: a 200-wide layout on a 720-wide screen centers at (720-200)/2 = 260, and a
        // saved value of 800 is out of range, so it falls back to 260.
        if (translationLeftMargin<0 || translationLeftMargin>=screen_width)
        	translationLeftMargin=(screen_width-w)/2;
        if (translationTopMargin<0 || translationTopMargin>=screen_height)
        	translationTopMargin=(screen_height-h)/2;
	    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)
	            activity.mainLayout.getLayoutParams();
	    p.setMargins(translationLeftMargin, translationTopMargin, 0, 0);
	    activity.mainLayout.setLayoutParams(p);
	}
}
