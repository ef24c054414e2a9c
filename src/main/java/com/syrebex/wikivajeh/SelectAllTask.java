/*
 * Selects the whole search field, focuses it and shows the soft keyboard, so new typing replaces
 * the old query.
 */
package com.syrebex.wikivajeh;

import com.syrebex.CommonUtils;

final class SelectAllTask implements Runnable {
final WikiVajehActivity activity;
SelectAllTask(WikiVajehActivity activity) {
	this.activity=activity;
}
			public final void run() {
				activity.wordEditText.selectAll();
				activity.wordEditText.requestFocus();
				CommonUtils.showKeyboard(activity);
			}
		}
