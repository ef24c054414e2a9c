package com.pelderen;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {

	final GridPopupMenu owner;
	
	MenuKeyListener(GridPopupMenu owner) {
		this.owner = owner;
	}
	
	/*
	Implementations should return true if they consume the event, or false if they want the event to be consumed
	elsewhere.
	*/
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Always consume the event; the menu key hides a displayed menu.
		if((keyCode == KeyEvent.KEYCODE_MENU)&&(event.getAction()==KeyEvent.ACTION_DOWN)) {
			// Only ACTION_DOWN is handled, so the matching key-up does not act a second time.
			if(owner.isShowing()) {
				owner.hide();
			}
		}
		// Returning true for every key keeps keys from passing past the menu.
		return true;
	}
}
