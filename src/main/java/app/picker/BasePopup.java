package app.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * The parent class for all popups
 */
public class BasePopup {
	
	protected Context context;
	/**
	 * A reference to the popup drawer.
	 */
	protected PopupWindow popupWindow;
	/**
	 * Reference to the system window manager.
	 */
	protected WindowManager windowManager;
	/**
	 * A reference to the background drawable of the popup drawer.
	 */
	protected Drawable background = null;
	
	/**
	 * Create the popup window.
	 */
	public BasePopup(Context context) {
		// The context is held for as long as the popup lives.
		this.context = context;
		popupWindow = new PopupWindow(context);
		// Installed once here, so every subclass dismisses on a touch outside the popup.
		popupWindow.setTouchInterceptor(new PopupTouchListener(this));
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public final void setDismissListener(PopupWindow.OnDismissListener listener) {
		// PopupWindow keeps one dismiss listener. Calling this again replaces any earlier one,
		// including GridPopupMenu's.
		this.popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Closes the popup window.
	 */
	public final void dismiss() {
		popupWindow.dismiss();
	}
}
