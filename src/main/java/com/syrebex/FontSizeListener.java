/*
 * Recomputes ArabicText.fontSizeOffset when the selectedFontSize preference changes and ignores
 * other keys; a stored 3 gives (3 - 2) * 4 = 4 pixels.
 */
package com.syrebex;

import android.content.SharedPreferences;

final class FontSizeListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences prefs, final String key)
	{
		if ("selectedFontSize".equals(key))
			ArabicText.fontSizeOffset = (prefs.getInt("selectedFontSize", 2) - 2) * 4;
	}
}
