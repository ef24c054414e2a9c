package com.pelderen;

/**
 * Holder read by GridPopupMenu.show. Changes made to an item while the menu is showing appear only
 * at the next show, when rows are rebuilt.
 */
public final class MenuItem {

	/**
	 * The current item's caption
	 */
	private String caption = null;
	/**
	 * The current item's icon reference resource ID
	 */
	private int iconResId = -1;
	/**
	 * A developer-defined tag
	 */
	private int itemTag = -1;

	/**
	 * Returns the menu item's caption.
	 * @return the menu item's caption
	 */
	public final String getCaption() {
		return caption;
	}

	/**
	 * Sets a caption for this item.
	 * @param caption a caption for this item
	 */
	public final void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Sets an icon for this item
	 * @param iconId an icon resource ID for this item
	 */
	public final void setIconResId(int iconId) {
		this.iconResId = iconId;
	}

	/**
	 *
	 * @return the menu item's icon resource ID
	 */
	public final int getIconResId() {
		return iconResId;
	}

	/**
	 * Sets a custom tag to associate this item with application-specific data or behavior.
	 * @param itemTag a tag to associate this item with, or -1 for none
	 */
	public final void setItemTag(int itemTag) {
		this.itemTag = itemTag;
	}

	/**
	 * Returns this item's custom tag if any, -1 otherwise. May be used to identify the intended function of the item.
	 * @return this item's custom tag.
	 */
	public final int getItemTag() {
		return itemTag;
	}
}
