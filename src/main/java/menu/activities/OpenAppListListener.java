/*
 * Opens the app picker screen from settings when its edit button is clicked, using an explicit
 * intent to AppListActivity.
 */
package menu.activities;

import android.content.Intent;
import android.view.View;

final class OpenAppListListener implements View.OnClickListener {
	final SettingsActivity activity;

	OpenAppListListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		Intent appListIntent = new Intent(activity, AppListActivity.class);
		activity.startActivity(appListIntent);
	}

}
