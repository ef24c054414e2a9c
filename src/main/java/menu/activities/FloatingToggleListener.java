/*
 * Keeps the app-list edit button enabled only while the floating-window toggle is checked,
 * re-evaluated on each toggle click.
 */
package menu.activities;

import android.view.View;

final class FloatingToggleListener implements View.OnClickListener {
	final SettingsActivity activity;

	FloatingToggleListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.appListEditButton.setEnabled(activity.floatingWindowToggle.isChecked());
	}

}
