/*
 * Finishes the app-picker activity, through the loader that owns this listener, when the loading
 * spinner is cancelled.
 */
package menu.activities;

import android.content.DialogInterface;

final class AppListCancelListener implements DialogInterface.OnCancelListener {
	final AppListLoader loader;

	AppListCancelListener(AppListLoader appListLoader) {
		this.loader = appListLoader;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		loader.activity.finish();
	}

}
