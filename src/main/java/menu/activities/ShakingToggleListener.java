/*
 * Enables the sensitivity seek bar exactly while the shake toggle is checked, reacting to every
 * checked-state change, including calls to setChecked.
 */
package menu.activities;

import android.widget.CompoundButton;

final class ShakingToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	ShakingToggleListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		activity.sensingLevelSeekBar.setEnabled(isChecked);
	}

}
