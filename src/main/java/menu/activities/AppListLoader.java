/*
 * Builds, off the UI thread, the list of apps shown in the app picker and installs it as the list
 * view's adapter. onPreExecute shows a cancellable spinner whose cancel finishes the activity,
 * doInBackground calls loadApps, and onPostExecute dismisses the spinner and sets the adapter on
 * appListView. loadApps collects each package that has a launcher or home-screen activity, sorts
 * them by label, and marks an entry selected when its package appears in the floating-apps list.
 * It also fills activity.apps, which the returned adapter is built on.
 */
package menu.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.ListView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import app.picker.AppEntry;
import app.picker.AppListAdapter;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class AppListLoader extends AsyncTask {
	final AppListActivity activity;
	/**
	 * Created in onPreExecute and set back to null once dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	AppListLoader(AppListActivity appListActivity) {
		this.activity = appListActivity;
	}
	
	/**
	 * Returns null, after showing a toast, when no app info could be resolved.
	 */
	private AppListAdapter loadApps() {
		PackageManager manager = activity.getPackageManager();

		// set floating apps
		String floatingApps[];
		try {
			// The file holds an int count followed by that many UTF strings, e.g. 2 and then two
			// package names; a missing or short file throws and control falls to the built-in
			// list.
			FileInputStream fstream = activity.openFileInput("floatingApps.txt");
			DataInputStream in = new DataInputStream(fstream);
			int appCount = in.readInt();
			floatingApps = new String[appCount];
			for (int i = 0; i < appCount; i++) {
				floatingApps[i] = in.readUTF();
			}
			in.close();
		} catch (Exception ex) {
			String m_apps[] = { "com.google.android.apps.genie.geniewidget",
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
			// With no saved file, the 24 built-in packages are preselected, plus home-screen apps
			// when the query returns a list.
			floatingApps = m_apps;
			// Append Launcher App Names To Floating List
			{
				Intent mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_HOME);
				List lossyList = manager.queryIntentActivities(mainIntent, 0);
				if (lossyList != null) {
					// Home packages go after the built-in ones: with 24 built-in names and one
					// home app, indices 0 to 23 copy m_apps and index 24 takes the home app's
					// package.
					floatingApps = new String[m_apps.length + lossyList.size()];
					for (int i = 0; i < floatingApps.length; i++)
						if (i < m_apps.length)
							floatingApps[i] = m_apps[i];
						else
							floatingApps[i] = ((ResolveInfo) lossyList.get(i
									- m_apps.length)).activityInfo.packageName;
				}
			}
		}

		// Replaced on each load so entries from an earlier run are not kept.
		activity.apps = new ArrayList<AppEntry>();

		// Initialize a lossy list
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List lossyList = manager.queryIntentActivities(mainIntent, 0);

		// A set, so a package with several launcher activities, or one found by both queries,
		// yields one entry.
		HashSet<String> launchers = new HashSet<String>(0);
		// list used to hold sorted applications
		final List<ApplicationInfo> applications = new ArrayList<ApplicationInfo>(
				0);
		for (Iterator iterator = lossyList.iterator(); iterator.hasNext();) {
			final ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
			launchers.add(resolveInfo.activityInfo.packageName);
		}
		{
			Intent m_mainIntent = new Intent(Intent.ACTION_MAIN);
			m_mainIntent.addCategory(Intent.CATEGORY_HOME);
			List m_lossyList = manager.queryIntentActivities(m_mainIntent, 0);
			for (Iterator iterator = m_lossyList.iterator(); iterator
					.hasNext();) {
				final ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
				launchers.add(resolveInfo.activityInfo.packageName);
			}
		}
		for (Iterator iterator = launchers.iterator(); iterator.hasNext();) {
			final String packageName = (String) iterator.next();
			try {
				// Packages that can no longer be resolved are skipped without an entry.
				applications.add(manager.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA));
			} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			}
		}

		// create a new application info comparator for sorting installed
		// applications
		Comparator<ApplicationInfo> applicationComparator = new ApplicationInfo.DisplayNameComparator(
				manager);
		// Sorted by the label the package manager resolves, so the list appears in display-name
		// order.
		Collections.sort(applications, applicationComparator);

		if (applications.size() != 0) {
			for (Iterator<ApplicationInfo> iterator = applications.iterator(); iterator
					.hasNext();) {
				ApplicationInfo appInfo = iterator.next();
				AppEntry info = new AppEntry();
				info.label = manager.getApplicationLabel(appInfo);
				// Skips apps whose label is just their package name, and this app's own package.
				if (appInfo.packageName.equals(info.label) || appInfo.packageName.indexOf("com.dadestan.lawterminology") >= 0)
					continue;
				info.icon = manager.getApplicationIcon(appInfo);
				info.packageName = appInfo.packageName;
				// Linear scan of the floating list; null slots are ignored and the first match
				// marks the entry selected.
				for (String packName : floatingApps)
					if (packName != null && packName.equals(appInfo.packageName)) {
						info.selected = true;
						break;
					}
				activity.apps.add(info);
			}
		} else {
			ArabicText.showToast(activity, "No Activity Found!");
			return null;
		}

		return new AppListAdapter(activity, activity.apps);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadApps();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread; a null result from loadApps is passed straight to setAdapter.
		AppListAdapter adapter = (AppListAdapter) result;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		((ListView) activity.findViewById(R.id.appListView))
				.setAdapter(adapter);
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("لطفا کمی صبر کنید...");
		// Cancelling the spinner finishes the picker activity through AppListCancelListener.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new AppListCancelListener(this));
		progressDialog.show();
		ArabicText.applyFont(progressDialog.getWindow().getDecorView(), 10);
	}
}
