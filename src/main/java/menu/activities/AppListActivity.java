/*
 * Lets the user pick apps from a list loaded by a background AppListLoader. OK saves the selected
 * package names to the private file floatingApps.txt and returns RESULT_OK. Cancel, or a failed
 * write, returns RESULT_CANCELED instead.
 */
package menu.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.picker.AppEntry;

public class AppListActivity extends Activity{
	
	ArrayList<AppEntry> apps;	
	/**
	 * An AsyncTask instance can execute only once, so each activity instance starts this loader a
	 * single time, in onCreate.
	 */
	AsyncTask loadTask = new AppListLoader(this);
	
	public void cancelClicked(View view){
		setResult(RESULT_CANCELED);
		finish();
	}
	public void okClicked(View view){
		ArrayList<String>choosen = new ArrayList<String>();
		// Only entries whose selected flag is set are kept, in list order.
		for(AppEntry app : apps)
			if(app.selected)
				choosen.add(app.packageName);

		try {
			// File format: an int count, then each package name written as modified UTF-8 by
			// writeUTF. A reader must read the count first. With nothing selected, only a 0 is
			// written.
			FileOutputStream ostream = openFileOutput("floatingApps.txt", MODE_PRIVATE);
			DataOutputStream dostream = new DataOutputStream(ostream);
			dostream.writeInt(choosen.size());
			for(String appPackage : choosen)
				dostream.writeUTF(appPackage);
			dostream.flush();dostream.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		App.applyLanguage(this);
		setContentView(R.layout.floating_settings);
		loadTask.execute(new Void[0]);
		ArabicText.applyFont(this, 5);
	}
}
