/*
 * Passes the chosen item to the menu's listener, then hides the menu when dismiss-on-click is on.
 */
package com.pelderen;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

	final GridPopupMenu owner;
	private final MenuItem item;
	
	ItemClickListener(GridPopupMenu owner, MenuItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onClick(View view) {
		owner.itemListener.onItemSelected(item);
		if(owner.dismissOnClick) {
			owner.hide();
		}
	}
}
