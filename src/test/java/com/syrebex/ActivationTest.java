/*
 * Runs the licence check and the activation screen under Robolectric, with StandInServer recording
 * the device report and activation forms the app posts. Incoming SMS are built as raw SMS-DELIVER
 * PDUs and broadcast as the radio would, typed and scanned codes go through the screen's dialogs,
 * and the stored status is read back with getActivationCode and stateOf to show which inputs
 * replace it and how a deactivated status keeps the dictionary closed.
 */
package com.syrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;
import com.syrebex.wikivajeh.Host;
import com.syrebex.wikivajeh.WikiVajehActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.StandInServer;

/** The licence check as a new install meets it, and the activation screen; the check stays in force. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivationTest {
	private StandInServer servers;

	@Before
	public void newInstall() throws Exception {
		Host.newProcess();
		servers = StandInServer.start();
		// The empty status reads as Error in stateOf, since every token is 20 characters long.
		SecurityActivity.saveActivationStatus("");
	}

	@After
	public void close() {
		servers.stop();
	}

	/** An SMS-DELIVER PDU, as the radio hands an incoming message to the app. */
	static byte[] pdu(String from, String body) {
		// Field by field: an empty service-centre address, a first octet marking SMS-DELIVER, the
		// sender's digit count and the type-of-address octet.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits go two per byte, first digit in the low nibble; an odd count pads the last high
		// nibble with F, so 12345 gives 0x21, 0x43, 0xF5.
		for (int i = 0; i < from.length(); i += 2) {
			int low = from.charAt(i) - '0';
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write((high << 4) | low);
		}
		// Protocol identifier 0, then data coding 0x08 for UCS-2, hence the UTF-16BE body; the
		// seven bytes after fill the timestamp field.
		pdu.write(0);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x31, 0x21, 0x43, 0x15, 0x00 });
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the length counts bytes, two per character, so a three-character body writes
		// 6.
		pdu.write(text.length);
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	static void receiveSms(Context context, String from, String body) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(from, body) });
		// Sent ordered with an initial RESULT_OK to reach the receiver registered in onCreate;
		// idling the main looper runs it before the caller asserts.
		context.sendOrderedBroadcast(sms, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewInstallIsReportedAndKeepsTheDictionary() throws Exception {
		WikiVajehActivity screen = Host.openDictionaryScreen(new Intent());
		Host.waitFor("the device report", () -> !servers.reportForms.isEmpty(), 5000);
		Map<String, String> report = servers.reportForms.get(0);
		assertEquals(CommonUtils.getDeviceId2(), report.get("deviceId"));
		assertEquals("com.dadestan.lawterminology", report.get("packageName"));
		assertEquals("1", report.get("versionCode"));
		assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, report.get("model"));
		assertEquals("true", report.get("isFree"));
		assertEquals(ActivationState.Error, SecurityActivity.stateOf(SecurityActivity.getActivationCode()));
		assertTrue(WikiVajehActivity.dictionary != null && !screen.isFinishing());
		assertTrue(servers.activationForms.isEmpty());
	}

	@Test
	public void anErrorSmsMakesUseTransientAndTheRetryIsRefused() throws Exception {
		ActivityController<SecurityActivity> screen = Robolectric.buildActivity(SecurityActivity.class).setup();
		// From this sender, the test expects this body to save the transient token, finish the
		// screen and show the shaped internal-error toast.
		receiveSms(screen.get(), "00000000000000", "\u062e\u0637\u0627");
		assertEquals(SecurityActivity.getTransientToken(), SecurityActivity.getActivationCode());
		assertTrue(screen.get().isFinishing());
		assertEquals(ArabicText.shapeArabic(screen.get().getString(R.string.smsActivationInternalError)), ShadowToast.getTextOfLatestToast());
		screen.destroy();
		assertTrue(SecurityActivity.isTransientUseAllowed());

		WikiVajehActivity dictionary = Host.openDictionaryScreen(new Intent());
		// With the transient token stored, opening the dictionary retries activation; the form
		// begins with the device id and ';' as requestActivation builds it.
		Host.waitFor("the activation retry", () -> !servers.activationForms.isEmpty(), 5000);
		assertTrue(servers.activationForms.get(0).get("ActivationData").startsWith(CommonUtils.getDeviceId2() + ";"));
		// The pause lets the retry's reply be handled; the transient token must still be stored
		// afterward and the dictionary stay open.
		Thread.sleep(200);
		assertEquals(SecurityActivity.getTransientToken(), SecurityActivity.getActivationCode());
		assertFalse(dictionary.isFinishing());
	}

	@Test
	public void aDeactivationSmsLocksTheNextCheck() throws Exception {
		ActivityController<SecurityActivity> screen = Robolectric.buildActivity(SecurityActivity.class).setup();
		// Messages from other senders change nothing, even with the deactivation token as body;
		// only the sender used above is acted on.
		receiveSms(screen.get(), "+9800000000000000", "other text");
		receiveSms(screen.get(), "09121234567", SecurityActivity.getDeactiveToken());
		assertEquals("", SecurityActivity.getActivationCode());
		assertFalse(screen.get().isFinishing());
		receiveSms(screen.get(), "00000000000000", SecurityActivity.getDeactiveToken());
		assertEquals(SecurityActivity.getDeactiveToken(), SecurityActivity.getActivationCode());
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		assertTheDictionaryLocks();

		// A wrong code typed on the locked device leaves it locked.
		typeCode(Robolectric.buildActivity(SecurityActivity.class).setup().get(), "wrong");
		// saveActivationStatus refuses an Error status over DeActive, so the typed code is
		// dropped.
		assertEquals(SecurityActivity.getDeactiveToken(), SecurityActivity.getActivationCode());
		assertTheDictionaryLocks();
	}

	private static void assertTheDictionaryLocks() throws Exception {
		WikiVajehActivity dictionary = Host.openDictionaryScreen(new Intent());
		// The one-element array lets the lambda keep its result; each poll drains started
		// activities until one is the activation screen.
		boolean[] locked = new boolean[1];
		Host.waitFor("the activation screen", () -> {
			for (Intent started; !locked[0] && (started = shadowOf(dictionary).getNextStartedActivity()) != null;)
				locked[0] = new ComponentName(dictionary, SecurityActivity.class).equals(started.getComponent());
			return locked[0];
		}, 5000);
		assertNull(WikiVajehActivity.dictionary);
		assertEquals(ArabicText.shapeArabic(dictionary.getString(R.string.smsActivationDeactivate)), ShadowToast.getTextOfLatestToast());
		assertNull(((android.widget.ListView) dictionary.findViewById(R.id.dictionList)).getAdapter());
	}

	private static void typeCode(SecurityActivity screen, String code) {
		screen.typeCodeClicked(null);
		// The dialog's view is the EditText showCodeDialog passed to setView; OK runs its listener
		// and idling lets anything it posted run.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTypedCodeIsSavedAndOpensTheDictionary() {
		SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		// A non-token code is still saved, because saveActivationStatus drops Error only over a
		// DeActive status, and here the stored status is empty.
		typeCode(screen, "not-a-code");
		assertEquals("not-a-code", SecurityActivity.getActivationCode());
		assertEquals(ActivationState.Error, SecurityActivity.stateOf(SecurityActivity.getActivationCode()));
		assertEquals(WikiVajehActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void scanningUsesTheScannerOrOffersItsInstall() throws Exception {
		// With activity checks on, an unhandled intent throws ActivityNotFoundException, so
		// installZxing returns false; the test expects one toast while the servers answer and
		// another after they stop.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		screen.scanClicked(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Activity Found!", ShadowToast.getTextOfLatestToast());
		assertTrue(servers.requests.contains("GET clients3.google.com/generate_204"));

		servers.stop();
		screen.scanClicked(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ArabicText.shapeArabic(screen.getString(R.string.installZxingError)), ShadowToast.getTextOfLatestToast());
		servers = StandInServer.start();

		// Once a scanner handles the SCAN action, OK starts it for a result, and a RESULT_OK with
		// SCAN_RESULT reaches onActivityResult, which saves the text and finishes.
		Host.install("com.google.zxing.client.android", "Scanner", "com.google.zxing.client.android.SCAN", Intent.CATEGORY_DEFAULT, null);
		screen.scanClicked(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent scanning = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scanning.getAction());
		shadowOf(screen).receiveResult(scanning, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "scanned"));
		assertEquals("scanned", SecurityActivity.getActivationCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anSmsRequestGoesToTheActivationNumber() throws Exception {
		SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		screen.smsClicked(null);
		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		assertEquals(App.getAccessCode(), sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(CommonUtils.getDeviceId2(), sms.getLastSentTextMessageParams().getText());
		// Firing the sent intent with RESULT_OK should bring up the code dialog with the SMS-sent
		// message, compared here unshaped.
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.activationSmsSent), shadowOf(codeDialog).getMessage().toString());

		screen.smsClicked(null);
		sms.getLastSentTextMessageParams().getSentIntent().send(android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ArabicText.shapeArabic(screen.getString(R.string.smsActivationError)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineActivationIsRefusedAndCancelCloses() throws Exception {
		SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		// The request runs on AsyncTask threads, so the test waits up to ten seconds; one form is
		// posted, nothing is saved and the screen stays open.
		screen.onlineClicked(null);
		Host.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null, 10000);
		assertEquals(ArabicText.shapeArabic(screen.getString(R.string.activationRefused)), ShadowToast.getTextOfLatestToast());
		assertEquals(1, servers.activationForms.size());
		assertEquals("", SecurityActivity.getActivationCode());
		assertFalse(screen.isFinishing());
		screen.cancelClicked(null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tokensDifferByStateAndDeviceAndAreStable() {
		String stable = SecurityActivity.getStableToken();
		String transientToken = SecurityActivity.getTransientToken();
		String deactive = SecurityActivity.getDeactiveToken();
		assertEquals(stable, SecurityActivity.getStableToken());
		assertNotEquals(stable, transientToken);
		assertNotEquals(transientToken, deactive);
		// Fifteen bytes encode to 20 Base64 characters, four per three bytes.
		assertEquals(20, stable.length());
		assertEquals(ActivationState.TransientUse, SecurityActivity.stateOf(transientToken));
		assertEquals(ActivationState.DeActive, SecurityActivity.stateOf(deactive));
		assertEquals(ActivationState.Error, SecurityActivity.stateOf(""));
		// A new device id is expected to change the tokens, as getToken seeds its generator with
		// getDeviceId2.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertNotEquals(stable, SecurityActivity.getStableToken());
		assertNotEquals(transientToken, SecurityActivity.getTransientToken());
	}
}
