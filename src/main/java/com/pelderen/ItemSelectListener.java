package com.pelderen;

/**
 * Use this to get a menu item selected event.
 */
public interface ItemSelectListener {
	
	/**
	 * Receive a Grid Menu Selection event.
	 * @param menuItem the menu item object corresponding to the menu item that was selected by the user.
	 */
	void onItemSelected(MenuItem menuItem);
}
