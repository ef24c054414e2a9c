package com.calvatro.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class ForegroundAppFinder {

	/*
	* Fields
	*/
	private final Context context;
	final FloatingButtonService service;
	
	/*
	* Constructor
	*/
	public ForegroundAppFinder(FloatingButtonService floatingButtonService, Context appContext) {
		service = floatingButtonService;
		context = appContext;
	}

	/*
	* Public methods
	*/
	public final String[] getForegroundPackages() {
		// Always returns exactly one element; the current SDK version selects which finder
		// supplies it.
		return getForegroundPackages(Build.VERSION.SDK_INT);
	}
	
	/*
	* Private methods
	*/
	private String[] getForegroundPackages(int sdkInt) {
		//Select method based on SDK version
		return sdkInt < Build.VERSION_CODES.LOLLIPOP 
		? new String[] {
				((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0).topActivity.getPackageName()
		} : new String[] {ForegroundAppFinder2.findForegroundApp()};
	}
}
