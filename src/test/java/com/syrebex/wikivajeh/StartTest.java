package com.syrebex.wikivajeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dadestan.lawterminology.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part, launching the manifest's launcher activity and following the
 * activities it starts until the dictionary screen lists its entries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private StandInServer servers;

	@Before
	public void startServers() throws Exception {
		servers = StandInServer.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void launcherLeadsToTheDictionaryList() throws Exception {
		// The package filter keeps the query to this app's own launcher entry.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dadestan.lawterminology");
		String launcher = org.robolectric.RuntimeEnvironment.getApplication()
				.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		assertEquals(SplashActivity.class.getName(), launcher);

		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Waits up to 5 s for the splash to start its next activity; the splash must then finish
		// so it is not left behind it.
		Intent toLauncher = Host.nextStarted(splash, 5000);
		assertEquals(WikiVajehLauncher.class.getName(), toLauncher.getComponent().getClassName());
		Host.waitFor("the splash to finish", splash::isFinishing, 1000);

		Activity trampoline = Robolectric.buildActivity(WikiVajehLauncher.class, toLauncher).setup().get();
		Intent toMain = Host.nextStarted(trampoline, 1000);
		assertEquals(WikiVajehActivity.class.getName(), toMain.getComponent().getClassName());

		WikiVajehActivity main = Host.openDictionaryScreen(toMain);

		ListView list = main.findViewById(R.id.dictionList);
		// The adapter covers the whole dictionary, while only the rows that fit on screen become
		// child views.
		assertEquals(WikiVajehActivity.dictionary.getEntryCount(), list.getAdapter().getCount());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView word = list.getChildAt(i).findViewById(R.id.theWord);
			shown.add(word.getText().toString());
		}
		System.out.println("The list shows: " + shown);
		assertTrue(shown.size() > 0);
		// The first child row belongs to the first visible position, so its word must be that
		// entry's term.
		assertEquals(WikiVajehActivity.dictionary.getEntry(list.getFirstVisiblePosition()).term, shown.get(0));

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
