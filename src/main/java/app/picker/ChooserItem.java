/*
 * Holds an intent together with the icon and label that ChooserAdapter shows.
 */
package app.picker;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public final class ChooserItem {

	public Intent intent;
	public Drawable icon;
	public CharSequence label;
}
