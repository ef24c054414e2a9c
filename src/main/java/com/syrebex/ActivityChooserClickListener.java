/*
 * Handles a tap in the chooser dialog built by the Activity variant of CommonUtils.showChooser by
 * starting the chosen item's prepared intent for a result.
 */
package com.syrebex;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.picker.ChooserItem;

final class ActivityChooserClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final ArrayList items;
	private final int requestCode;

	ActivityChooserClickListener(Activity con, ArrayList lst) {
		activity = con;
		items = lst;
		// Request code 1234 matches the one showChooser uses when only one app matches, so
		// onActivityResult sees one code either way.
		requestCode = 1234;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {

		activity.startActivityForResult(((ChooserItem) items.get(item)).intent,
				requestCode);
	}
}
