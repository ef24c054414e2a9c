/*
 * Checks how CommonUtils.showChooser handles a market link as the number of matching apps grows
 * from none to one to two, all from one activity. Host.newProcess first clears statics left by
 * earlier tests. Each Host.install adds an app to the shared package manager, so every later step
 * also sees the apps installed before it.
 */
package com.syrebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chooser a context opens: none toasts, one starts directly, several are listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooserTest {
	@Test
	public void theContextChooserStartsTheOnlyAppOrThePickedOne() throws Exception {
		Host.newProcess();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example"));
		CommonUtils.showChooser((Context) activity, market, "Install Using...");
		// With nothing installed for the market scheme, the chooser starts no activity and only
		// shows a toast.
		assertEquals("No Activity Found!", ShadowToast.getTextOfLatestToast());

		Host.install("com.example.one", "One", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
		CommonUtils.showChooser((Context) activity, market, "Install Using...");
		// With exactly one matching app, the test expects the very same intent to be started, with
		// no dialog shown.
		assertEquals(market, shadowOf(activity).getNextStartedActivity());

		Host.install("com.example.two", "Two", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
		CommonUtils.showChooser((Context) activity, market, "Install Using...");
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// The test expects row 1 to show the second app installed; the row is built from the
		// dialog's own adapter, as the list would build it.
		View row = chooser.getListView().getAdapter().getView(1, null, chooser.getListView());
		assertEquals("Two", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// Picking row 1 must start the original data aimed at that app's component, which
		// Host.install names as packageName plus ".Main".
		shadowOf(chooser).clickOnItem(1);
		Intent picked = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.two", "com.example.two.Main"), picked.getComponent());
		assertEquals(market.getData(), picked.getData());
	}
}
