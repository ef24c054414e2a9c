/*
 * Mutable row data for the app picker; AppListAdapter toggles selected.
 */
package app.picker;

import android.graphics.drawable.Drawable;

public final class AppEntry {

	public CharSequence label;
	public Drawable icon;
	public String packageName;
	public boolean selected;
}
