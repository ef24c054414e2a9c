/*
 * Keeps a floating overlay button on screen while the app is in the background and an allowed app
 * is in front. onCreate installs two ScreenMonitor actions. On screen-on, FloatingThreadStarter
 * starts a PollLoop thread that posts a PollTick to the main handler every 8 seconds, and each
 * tick calls refreshFloatingButton. On screen-off, InterruptTask stops that thread. The static
 * pollThread, floatingView and floatingImage are shared with these helpers, and access to them is
 * synchronized on the service instance.
 */
package com.calvatro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dadestan.lawterminology.R;
import com.syrebex.ScreenMonitor;
import com.syrebex.wikivajeh.App;

import java.io.DataInputStream;
import java.util.List;

/**
 * Shows the floating button while one of the allowed apps is in the foreground.
 *
 */

public class FloatingButtonService extends Service {
	
	/**
	 * Main-looper handler, so that PollTick runs refreshFloatingButton on the UI thread, where
	 * WindowManager views are added and removed.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by FloatingThreadStarter, and cleared by PollLoop when its loop ends. Non-null means a
	 * poll thread has been started and has not yet finished.
	 */
	static Thread pollThread;
	/**
	 * Non-null while the overlay view is added to the window manager. refreshFloatingButton sets
	 * and clears it.
	 */
	private static View floatingView;
	static ImageView floatingImage;
	/**
	 * Package names that allow the button. Loaded on first use and then kept for the life of the
	 * service.
	 */
	private String[] floatingApps = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
	}
	
	/**
	 * Returns true only when the app is not in the foreground, showFloatingButton is on, and the
	 * first package reported by ForegroundAppFinder appears in floatingApps.
	 */
	private boolean isFloatingAllowed() {
		
		if (!App.isForeground() && App.preferences.getBoolean("showFloatingButton", false)) {
			String[] foregroundPackages = new ForegroundAppFinder(this, App.instance).getForegroundPackages();
			if (foregroundPackages != null && foregroundPackages.length > 0) {
				String currPackage = foregroundPackages[0];
				if (floatingApps == null) {
					try {
						// The file holds an int count followed by that many strings in
						// DataOutputStream.writeUTF format. Any failure, such as a missing file or
						// a short read, drops to the built-in list.
						DataInputStream input = new DataInputStream(openFileInput("floatingApps.txt"));
						int n = input.readInt();
						floatingApps = new String[n];
						for (int i = 0; i < n; i++) {
							floatingApps[i] = input.readUTF();
						}
						input.close();
					} catch (Exception ex) {
						floatingApps = new String[] {
								"com.google.android.apps.genie.geniewidget",
								"com.android.browser",
								"com.google.android.browser",
								"com.opera.browser",
								"com.uc.browser.en",
								"com.UCMobile.intl",
								"com.opera.mini.next.android",
								"mobi.mgeek.TunnyBrowser",
								"com.uc.browser.hd",
								"com.wUSBrowser",
								"com.android.chrome",
								"org.mozilla.firefox",
								"ir.faraketab.player",
								"com.amazon.kindle",
								"com.intsig.camscanner",
								"com.evernote",
								"com.mobisystems.office",
								"com.foobnix.pdf.reader",
								"com.mobisystems.editor.office_with_reg",
								"com.adobe.reader",
								"cn.wps.moffice_eng",
								"the.pdfviewer3",
								"com.foxit.mobile.pdf.lite",
								"com.intsig.camscanner"
						};
						// Add home screen launcher apps.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						List<ResolveInfo> launchers = getPackageManager().queryIntentActivities(i, 0);
						if (launchers != null) {
							// Launcher packages are appended after the 24 built-in names. With 2
							// launchers, newArray has 26 entries and indexes 24 and 25 take the
							// launcher packages.
							String[] newArray = new String[floatingApps.length + launchers.size()];
							for (int k = 0; k < newArray.length; k++) {
								if (k < floatingApps.length) {
									newArray[k] = floatingApps[k];
								} else {
									newArray[k] = launchers.get(k - floatingApps.length).activityInfo.packageName;
								}
							}
							floatingApps = newArray;
						}
					}
				}
				for (String pack : floatingApps) {
					if (pack != null && pack.equals(currPackage)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// These runnables are shared through static ScreenMonitor fields, which onDestroy and
		// onStartCommand later use.
		ScreenMonitor.onScreenOn = new FloatingThreadStarter(this);
		ScreenMonitor.onScreenOff = new InterruptTask(this); 
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if (App.preferences.getBoolean("showFloatingButton", false)) {
			ScreenMonitor.register();
			// Runs the screen-on action directly when the screen is already on, so polling starts
			// without waiting for a screen event.
			if (ScreenMonitor.screenOn && ScreenMonitor.onScreenOn != null) {
				ScreenMonitor.onScreenOn.run();
			}
			return START_STICKY;
		} else {
			ScreenMonitor.unregister();
			// With the preference off, isFloatingAllowed returns false, so this call only removes
			// a button that is still shown.
			refreshFloatingButton();
			
			// and destroy the service
			FloatingButtonService.this.stopSelf();
			// START_NOT_STICKY keeps the system from recreating the service after it stops itself.
			return START_NOT_STICKY;
		}
	}
	
	@Override
	public void onDestroy() {
		// Interrupts the poll thread before ScreenMonitor is unregistered.
		if (ScreenMonitor.onScreenOff != null) {
			ScreenMonitor.onScreenOff.run();
		}
		ScreenMonitor.unregister();
		super.onDestroy();
	}
	/**
	 * Shows the floating button if it is allowed and not shown yet, or hides it
	 * if it is shown but no longer allowed.
	 */
	public final synchronized void refreshFloatingButton() {
		// The same lock is held by FloatingThreadStarter and InterruptTask. isFloatingAllowed is
		// evaluated again in the second branch only when the first condition fails.
		if (floatingView == null && isFloatingAllowed()) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					PixelFormat.RGBA_8888);
			// Restores the position saved by FloatingDragListener. The defaults are top-right and
			// y = 150.
			params.gravity = App.preferences.getInt("gravity", Gravity.TOP
					| Gravity.RIGHT);
			params.y= App.preferences.getInt("floatingButtonTop", 150);
			LayoutInflater mInflater = (LayoutInflater) (this
					.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			floatingView = mInflater.inflate(
					R.layout.floating_button, null);
			floatingImage = (ImageView) floatingView
					.findViewById(R.id.floatingButton);
			// Put the right floating image according to the gravity
			if (params.gravity == (Gravity.TOP | Gravity.RIGHT)) {
				floatingImage
						.setImageResource(R.drawable.floating_button_r);
			} else { // default: left aligned
				floatingImage
						.setImageResource(R.drawable.floating_button_l);
			}
			floatingView.setOnTouchListener(new FloatingDragListener(this, params));
			floatingView.setOnClickListener(new FloatingClickListener(this));
			
			((WindowManager) (this.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE)))
					.addView(floatingView, params);
			} else if (floatingView != null && !isFloatingAllowed()) {
				((WindowManager) (this.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE)))
						.removeView(floatingView);
				// Clearing the view lets the next allowed refresh inflate and add a fresh one.
				floatingView = null;
			}
		}

}
