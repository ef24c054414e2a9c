package com.syrebex.wikivajeh;

import android.app.Activity;
import android.os.Bundle;

import com.dadestan.lawterminology.R;

/**
 * Launcher screen: shows the splash while SplashDelayTask waits on its own thread.
 */
public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.splash);
		// The wait runs on its own thread so onCreate does not block the UI thread while the
		// splash shows.
		new Thread(new SplashDelayTask(this)).start();
	}
}
