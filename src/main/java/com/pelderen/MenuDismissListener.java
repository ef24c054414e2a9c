/*
 * On dismiss, clears showing so setItems works again, then runs the show listener, which also runs
 * on show.
 */
package com.pelderen;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {

	final GridPopupMenu owner;
	
	MenuDismissListener(GridPopupMenu owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss() {
		owner.showing = false;
		if(owner.showListener!=null) owner.showListener.run();
	}
}
