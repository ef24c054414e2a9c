/*
 * Drives the Feedback activity under Robolectric against a local server, which is started before
 * each test and stopped after it, then checks the AboutActivity, About and Help screens.
 * Host.newProcess runs first in setup, before the server starts and the activity is built. Each
 * feedback test fills the form or leaves it empty, then calls the click handlers directly with
 * null views. It waits for the activity to finish or to toast, then reads the first form the
 * server kept in feedbackForms. The about and help checks read view text, spans and started
 * intents without the server.
 */
package menu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** The feedback screen against the feedback server's stand-in, and the about and help screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackAboutTest {
	/**
	 * Made again for every test; the failed-post test stops it and then starts a new one, so
	 * close() always has a running server to stop.
	 */
	private StandInServer servers;
	private Feedback feedback;

	@Before
	public void open() throws Exception {
		Host.newProcess();
		servers = StandInServer.start();
		feedback = Robolectric.buildActivity(Feedback.class).setup().get();
	}

	@After
	public void close() {
		servers.stop();
	}

	/**
	 * Sets only ratings one and six and the opinion text; every other rating stays at zero, which
	 * the send test reads back as "0.0" for Rate3.
	 */
	private void fill() {
		feedback.ratingBarOne.setRating(5);
		feedback.ratingBarSix.setRating(2);
		feedback.opinionEditText.setText("\u062e\u0648\u0628 \u0627\u0633\u062a");
	}

	@Test
	public void sendPostsEveryFieldThenThanksAndCloses() throws Exception {
		fill();
		// These two toggles turn on sending device info and a contact; without them no Model, IMEI
		// or PrimaryAccount field is posted, as the next test checks.
		feedback.sendingHWInfoClicked(null);
		feedback.sendingEmailClicked(null);
		// Gives the phone a line number, so the contact option finds one and posts it as
		// PrimaryAccount without asking.
		shadowOf((TelephonyManager) feedback.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("09120000000");
		feedback.sendButtonClicked(null);
		// The post does not finish inside sendButtonClicked; the activity finishing marks its end,
		// waited for up to 10000 ms.
		Host.waitFor("the post", () -> feedback.isFinishing(), 10000);
		Map<String, String> form = servers.feedbackForms.get(0);
		// Ratings are posted as float strings, so a rating of 5 arrives as "5.0".
		assertEquals("5.0", form.get("Rate1"));
		assertEquals("2.0", form.get("Rate6"));
		assertEquals("0.0", form.get("Rate3"));
		assertEquals("\u062e\u0648\u0628 \u0627\u0633\u062a", form.get("Opinion"));
		assertEquals("1, com.dadestan.lawterminology", form.get("wikivajeh"));
		assertEquals(feedback.getDeviceUuid().toString(), form.get("DeviceId"));
		assertEquals(android.os.Build.MODEL, form.get("Model"));
		assertTrue(form.containsKey("IMEI"));
		assertEquals("09120000000", form.get("PrimaryAccount"));
		// The toast is compared with the shaped form of the string, because that is the text the
		// screen shows.
		assertEquals(ArabicText.shapeArabic(feedback.getString(R.string.feedbackSentSuccessfully)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheOptionsNoDeviceInfoOrContactIsSent() throws Exception {
		feedback.sendButtonClicked(null);
		Host.waitFor("the post", () -> feedback.isFinishing(), 10000);
		Map<String, String> form = servers.feedbackForms.get(0);
		assertFalse(form.containsKey("Model") || form.containsKey("IMEI") || form.containsKey("PrimaryAccount"));
	}

	@Test
	public void withNoContactFoundItAsksForOneAndSendsAfterOk() throws Exception {
		feedback.sendingEmailClicked(null);
		feedback.sendButtonClicked(null);
		// With the contact option on and no line number set, sending opens an AlertDialog whose
		// custom view is one EditText; its positive button posts the typed contact.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText contact = (EditText) shadowOf(ask).getView();
		contact.setText("reader@example.com");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor("the post", () -> feedback.isFinishing(), 10000);
		assertEquals("reader@example.com", servers.feedbackForms.get(0).get("PrimaryAccount"));
	}

	@Test
	public void withNoNetworkTheDialogOffersWifiSettings() {
		ConnectivityManager manager = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes sending show the no-network dialog instead of posting.
		shadowOf(manager).setActiveNetworkInfo(null);
		feedback.sendButtonClicked(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// OK starts the wireless settings and dismisses the dialog; a second send shows a new
		// dialog, whose Cancel only dismisses it, so nothing is posted and the screen stays open.
		dialog.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(feedback).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
		feedback.sendButtonClicked(null);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.dialogButtonCANCEL).performClick();
		assertFalse(again.isShowing());
		assertTrue(servers.feedbackForms.isEmpty());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aFailedPostToastsAndTheScreenStays() throws Exception {
		// Stopping the server makes the post fail, and the failure is reported with the
		// noNetworkAvailable toast.
		servers.stop();
		feedback.sendButtonClicked(null);
		Host.waitFor("the failure", () -> ShadowToast.getLatestToast() != null, 10000);
		assertEquals(ArabicText.shapeArabic(feedback.getString(R.string.noNetworkAvailable)), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		servers = StandInServer.start();
	}

	@Test
	public void aboutShowsItsTextVersionAndLinks() {
		// Only the shaped text before the first <br/> marker is checked, as a prefix of what the
		// view shows.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.aboutTextView)).getText().toString()
				.startsWith(ArabicText.shapeArabic(about.getString(R.string.aboutText)).split("<br/>")[0]));
		assertTrue(((TextView) about.findViewById(R.id.version)).getTypeface() != null);
		TextView phone = about.findViewById(R.id.smsTextView);
		// The phone view's text carries a URLSpan with a tel: link.
		assertEquals("tel:05550100", ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].getURL());
		about.pmpClicked(null);
		Intent browse = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.vendor.example", browse.getDataString());
		about.onBackPressed();
		assertTrue(about.isFinishing());

		// About shows the whole text with each <br/> turned into a line break and shaped with a
		// second argument of 35; Help is checked the same way.
		About plain = Robolectric.buildActivity(About.class).setup().get();
		String shown = ((TextView) plain.findViewById(R.id.aboutTextView)).getText().toString();
		assertEquals(ArabicText.shapeArabic(plain.getString(R.string.aboutText).replace("<br/>", "\n"), 35), shown);
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals(ArabicText.shapeArabic(help.getString(R.string.helpText).replace("<br/>", "\n"), 35),
				((TextView) help.findViewById(R.id.helpTextView)).getText().toString());
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}
}
