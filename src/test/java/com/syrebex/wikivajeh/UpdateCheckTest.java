package com.syrebex.wikivajeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syrebex.SecurityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import standin.MarketUpdateService;
import standin.StandInServer;

/** The daily update check: the version server or the market's service, the dialog, the download and the installer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest {
	private StandInServer servers;
	private Application app;

	@Before
	public void open() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		servers = StandInServer.start();
		// An empty status keeps the check on the version server; the market test replaces it with
		// a transient token.
		SecurityActivity.saveActivationStatus("");
	}

	@After
	public void close() {
		servers.stop();
	}

	private AlertDialog updateDialogAfterLoad() throws Exception {
		// Held so a dialog left from an earlier call is not mistaken for a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		WikiVajehActivity screen = Host.openDictionaryScreen(new Intent());
		Host.waitFor("the version check", () -> servers.requests.contains("GET updates.example/app/send_version.php"), 5000);
		// Gives the answer time to arrive off the main thread before idling lets the dialog show.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != before && latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// Offers version 7 with a three-byte package marked required, which the checker saves as
		// isUpdateRequired.
		servers.offerVersion(7, "APK".getBytes(), true);
		AlertDialog cancelled = updateDialogAfterLoad();
		cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling closes the dialog without queueing a download.
		assertFalse(cancelled.isShowing());
		assertEquals(0, ((ShadowDownloadManager) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount());
		// Clearing the last check date makes the next screen load check again at once.
		App.preferences.edit().putLong("LastUpdateCheckDate", 0).commit();
		AlertDialog update = updateDialogAfterLoad();
		assertNotNull(update);
		assertEquals(7, App.preferences.getInt("serverVersion", 0));
		assertEquals(StandInServer.UPDATE_URL, App.preferences.getString("updateURL", null));
		assertTrue(App.preferences.getBoolean("isUpdateRequired", false));

		// A device's download ids are row ids from 1; this host counts from 0, so an earlier download takes 0.
		((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(android.net.Uri.parse("http://updates.example/earlier")));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(update.isShowing());
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
		DownloadManager.Request request = downloads.getRequest(UpdateChecker.downloadId);
		org.robolectric.shadows.ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
		assertEquals(StandInServer.UPDATE_URL, download.getUri().toString());

		shadowOf(app).clearNextStartedActivities();
		// A completion broadcast for another download id is ignored, and no installer is started.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpdateChecker.downloadId + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// The device's download service fetches the file from the stand-in and reports it done.
		File apk = new File(download.getDestination().getPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(download.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
			in.transferTo(out);
		}
		download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Success for the saved id starts the installer on the downloaded file and closes the wait
		// dialog.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpdateChecker.downloadId));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Three bytes, the "APK" offered above, show the whole file arrived.
		assertEquals(3, apk.length());
		assertFalse(wait.isShowing());
	}

	@Test
	public void theSameOrAnOlderVersionIsNotOfferedAndTheCheckWaitsADay() throws Exception {
		// Version 1 is not offered, but the check date is still recorded.
		servers.offerVersion(1, new byte[0], false);
		assertSame(null, updateDialogAfterLoad());
		long checked = App.preferences.getLong("LastUpdateCheckDate", 0);
		assertTrue(checked > 0);
		servers.offerVersion(0, new byte[0], false);
		// Setting the date 25 hours back lets the next load check again, with version 0 also not
		// offered.
		App.preferences.edit().putLong("LastUpdateCheckDate", checked - 25 * 3600 * 1000L).commit();
		servers.requests.clear();
		assertSame(null, updateDialogAfterLoad());

		servers.offerVersion(9, new byte[0], false);
		// Only 23 hours back, the load makes no version request, even with version 9 on offer.
		App.preferences.edit().putLong("LastUpdateCheckDate", Calendar.getInstance().getTimeInMillis() - 23 * 3600 * 1000L).commit();
		servers.requests.clear();
		Host.openDictionaryScreen(new Intent());
		Thread.sleep(500);
		assertFalse(servers.requests.contains("GET updates.example/app/send_version.php"));
	}

	@Test
	public void withTransientUseTheMarketsServiceIsAskedAndOkOpensItsPage() throws Exception {
		SecurityActivity.saveActivationStatus(SecurityActivity.getTransientToken());
		Intent bind = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND").setPackage("com.farsitel.bazaar");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.UpdateCheckService"), new MarketUpdateService(3));
		WikiVajehActivity screen = Host.openDictionaryScreen(new Intent());
		Host.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		assertFalse(servers.requests.contains("GET updates.example/app/send_version.php"));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();

		// From here an activity only starts when some installed app resolves its intent, so a
		// browser for http views is installed.
		shadowOf(app).checkActivities(true);
		Host.install("com.example.browser", "Browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// Skips the voice data checks the screen starts, to reach the intent the OK button
		// started.
		while ("android.speech.tts.engine.CHECK_TTS_DATA".equals(opened.getAction()))
			opened = shadowOf(app).getNextStartedActivity();
		assertEquals("http://cafebazaar.ir/app/?id=com.dadestan.lawterminology", opened.getDataString());
		// The service connection is cleared once the page is opened.
		assertEquals(null, UpdateChecker.serviceConnection);
	}
}
