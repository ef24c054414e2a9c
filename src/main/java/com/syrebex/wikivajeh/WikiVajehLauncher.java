/*
 * Applies the app language, starts the main dictionary activity by explicit component and finishes
 * itself right away. The catch repeats the same start, so a second failure propagates out of
 * onCreate.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class WikiVajehLauncher extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    App.applyLanguage(this);
	Intent launchFromWidgetAction = new Intent();
	launchFromWidgetAction.setComponent(new ComponentName(getPackageName(), WikiVajehActivity.class.getName()));
	try{
		startActivity(launchFromWidgetAction);
	} catch(Exception e) {
		launchFromWidgetAction.setComponent(new ComponentName(getPackageName(), WikiVajehActivity.class.getName()));
		startActivity(launchFromWidgetAction);
	}
	finish();
	}
}
