package com.syrebex.theme;

import com.dadestan.lawterminology.R;

/**
 * The attributes VerticalMarqueeTextView reads, in the order of its indices.
 */
public final class ThemeAttributes {
	/**
	 * This is R's array itself, not a copy, so writing into it changes R's as well.
	 */
	public static final int[] attributeIds = R.styleable.VerticalMarqueeTextView;
}
