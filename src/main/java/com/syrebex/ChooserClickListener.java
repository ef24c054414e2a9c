/*
 * Handles a tap in the chooser dialog from the Context variant of CommonUtils.showChooser by
 * starting the selected item's intent without asking for a result.
 */
package com.syrebex;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.picker.ChooserItem;

final class ChooserClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final ArrayList items;

	ChooserClickListener(Context con, ArrayList lst) {
		context = con;
		items = lst;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {

		// The tapped position indexes the same list that the dialog's adapter shows.
		context.startActivity(((ChooserItem) items.get(item)).intent);
	}
}
