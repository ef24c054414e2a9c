/*
 * Static helpers used across the app. They read account, phone and device identity, show app
 * choosers and a no-network dialog, strip HTML, toggle the soft keyboard, hash strings and make
 * network calls. The identity and connectivity helpers reach system services through the shared
 * App.instance. The chooser and network dialogs are built from this package's click listeners, and
 * ArabicText fonts are applied once each dialog is shown. fetchToken and isInternetReachable block
 * the calling thread until the network answers or times out.
 */
package com.syrebex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dadestan.lawterminology.R;
import com.syrebex.wikivajeh.App;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import app.picker.ChooserAdapter;
import app.picker.ChooserItem;

public final class CommonUtils {
	public static Random random = new Random();

	public static String getAccountEmail() {
		AccountManager mgr = AccountManager.get(App.instance.getBaseContext());
		Account[] accs = mgr.getAccounts();
		for (Account acc : accs) {
			String emailRegex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern emailPattern = Pattern.compile(emailRegex);
			Matcher matcher = emailPattern.matcher(acc.name);
			if (matcher.matches()) {
				return acc.name;
			}
		}
		return null;
	}

	public static String stripHtml(String source) {
		// Script blocks are removed first, along with their contents; DOTALL lets a block span
		// lines.
		String noScript = Pattern.compile("<script.*?>.*?</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(source).replaceAll("");
		// Runs of newlines or tabs become one space, and runs of a no-break space followed by a
		// space are deleted; this happens before <br> adds newlines, so those newlines survive.
		String noStyle = Pattern.compile("<style.*?>.*?</style>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(noScript).replaceAll("").replaceAll("\n+", " ").replaceAll("\t+", " ").replaceAll("(\u00A0 )+", "");
		// <br> tags become newlines before every other tag is deleted, since the general tag
		// pattern would otherwise remove them too.
		return Pattern.compile("<[^>]*>").matcher(Pattern.compile("<(br|BR)[ /]*>").matcher(noStyle).replaceAll("\n")).replaceAll("");
	}

	public static void hideKeyboard(Activity activity) {

		// With no focused view there is no window token to hide from, so the window's soft input
		// mode is set instead.
		if (activity.getCurrentFocus() == null)
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		else
		((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
	}

	public static void showKeyboard(Activity activity) {

		if (activity.getCurrentFocus() == null)
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		else
		((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.showSoftInput(activity.getCurrentFocus(), 0);
	}

	/**
	 * Lists the activities that handle the intent. With none it shows a toast, with one it starts
	 * it straight away, and with several it shows a dialog whose items each carry a copy of the
	 * intent pinned to that activity.
	 */
	public static void showChooser(Activity activity, final Intent origIntent, String title) {
		final ArrayList<ChooserItem> chooserlList = new ArrayList<ChooserItem>();

		java.util.List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(origIntent, 0);

		if (resInfo.size() == 0) {
			ArabicText.showToast(activity, "No Activity Found!");
			return;
		} else if (resInfo.size() == 1) {
			activity.startActivityForResult(origIntent, 1234);
			return;
		}

		for (ResolveInfo ri : resInfo) {
			ChooserItem choayssItem = new ChooserItem();
			choayssItem.label = activity.getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo);
			choayssItem.icon = activity.getPackageManager().getApplicationIcon(ri.activityInfo.applicationInfo);
			// The copy keeps the original extras; the component makes it explicit, and flags, data
			// and type are set again from the original.
			choayssItem.intent = new Intent(origIntent);
			choayssItem.intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
			choayssItem.intent.setFlags(origIntent.getFlags());
			choayssItem.intent.setDataAndType(origIntent.getData(), origIntent.getType());
			
			chooserlList.add(choayssItem);
		}

		ChooserAdapter adapter = new ChooserAdapter(activity, chooserlList);

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setAdapter(adapter, new ActivityChooserClickListener(activity, chooserlList));
		AlertDialog alert = dialog.create();
		alert.show();
		
		// Runs after show(), once the dialog's views exist to be looked up.
		ArabicText.applyFont(alert.findViewById(android.R.id.content)
				, 5);
	}
	
	
	/**
	 * Open choose which application to run this file
	 */
	public static void showChooser(Context context, final Intent origIntent, String title) {
		final ArrayList<ChooserItem> chooserlList = new ArrayList<ChooserItem>();

		java.util.List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(origIntent, 0);

		if (resInfo.size() == 0) {
			ArabicText.showToast(context, "No Activity Found!");
			return;
		} else if (resInfo.size() == 1) {
			// Unlike the Activity variant, this one starts the activity without requesting a
			// result.
			context.startActivity(origIntent);
			return;
		}

		for (ResolveInfo ri : resInfo) {
			ChooserItem choayssItem = new ChooserItem();
			choayssItem.label = context.getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo);
			choayssItem.icon = context.getPackageManager().getApplicationIcon(ri.activityInfo.applicationInfo);
			choayssItem.intent = new Intent(origIntent);
			choayssItem.intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
			choayssItem.intent.setFlags(origIntent.getFlags());
			choayssItem.intent.setDataAndType(origIntent.getData(), origIntent.getType());

			chooserlList.add(choayssItem);
		}

		ChooserAdapter adapter = new ChooserAdapter(context, chooserlList);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setAdapter(adapter, new ChooserClickListener(context, chooserlList));
		AlertDialog alert = dialog.create();
		alert.show();

		ArabicText.applyFont(alert.findViewById(android.R.id.content));
	}

	/**
	 * @param c
	 * @return does network is configured or not
	 */
	public static boolean ensureNetwork(Context c) {
		// Returns true at once when connected; otherwise it shows the dialog and returns false
		// without waiting for the user's choice.
		if (isNetworkConnected())
			return true;
		AlertDialog.Builder dialog = new AlertDialog.Builder(c);

		dialog.setTitle(c.getString(R.string.noNetworkConnection))
				.setMessage(
						c.getString(R.string.pleaseActivateNetworkConnection))
				.setCancelable(true)
				.setPositiveButton(c.getString(R.string.ok),
						new WifiSettingsClickListener(c))
				.setNegativeButton(c.getString(R.string.cancel),
						new CancelClickListener());

		AlertDialog alert = dialog.create();
		alert.show();
		
		ArabicText.applyFont(alert.findViewById(android.R.id.content)
				, 5);
		
		return false;
	}

	/**
	 * @return NULL or empty if user doesn't exists
	 */
	public static String getPhoneNumber() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) App.instance
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

	/**
	 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
	 * digits, or "" when MD5 is unavailable.
	 */
	public static final String md5(String s) {
		String text = "";
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte _text[] = digest.digest();
			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : _text) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				// Pads single digits, so the byte 0x0a gives "0a" rather than "a".
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Caches the fallback id for the life of the process; it is volatile so the unlocked null
	 * check in getDeviceId2 sees a fully published value.
	 */
	protected static volatile UUID deviceUuid = null;

	/**
	 * Returns the telephony device id when there is one; otherwise it returns a UUID that is
	 * created once, stored in preferences and reused.
	 */
	public static String getDeviceId2() {
		String id = ((TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (id == null || "".equals(id)) {
			// devices with no phone
			if (deviceUuid == null) {
				// Double-checked locking on App.instance, so concurrent first calls build and
				// store only one UUID.
				synchronized (App.instance) {
					if (deviceUuid == null) {
						final SharedPreferences prefs = App.instance.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
						final String id2 = prefs.getString("device_id", null);
						if (id2 != null) {
							deviceUuid = UUID.fromString(id2);
						} else {
							final String androidId = Settings.Secure.getString(App.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
							try {
								// The Android id is hashed into a name-based UUID unless it is
								// null or equals the one excluded value; then the telephony id is
								// tried, and a random UUID is the last resort.
								if (!"9774d56d682e549c".equals(androidId) && androidId != null) {
									deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
								} else {
									final String deviceId = ((TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
									deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
								}
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							// commit() writes synchronously, so the id is saved before the lock is
							// released.
							prefs.edit().putString("device_id", deviceUuid.toString()).commit();
						}
					}
				}
			}
			id = (deviceUuid == null ? null : deviceUuid.toString());
		}
		return id;
	}

	/**
	 * Sends the token, URI-encoded, as a query parameter in an HTTPS GET and returns the response
	 * body decoded as UTF-8 and trimmed.
	 */
	public static String fetchToken(String token) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			final HttpParams hparams = httpclient.getParams();
			// Both the connect timeout and the socket read timeout are 7000 ms.
			HttpConnectionParams.setConnectionTimeout(hparams, 7000);
			HttpConnectionParams.setSoTimeout(hparams, 7000);
			HttpResponse response;
			response = httpclient.execute(new HttpGet(String.format(Locale.US, "https://tokens.example:8084/gt/tk.php?tk=%s", Uri.encode(token))));
			final int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 and 206 are accepted; any other status, like every other failure here,
			// reaches the caller unwrapped through sneakyThrow.
			if (statusCode != 200 && statusCode != 206)
				throw new Exception("network not found");
			InputStream is = response.getEntity().getContent();
			// The read loop stops at 10000 bytes: once the buffer is full read asks for 0 bytes and
			// gets 0.
			byte[] bytes = new byte[10000];
			int length = 0;
			while (true) {
				final int bytesRead = is.read(bytes, length, bytes.length - length);
				if (bytesRead <= 0)
					break;
				length += bytesRead;
			}
			is.close();
			return new String(bytes, 0, length, "utf-8").trim();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Counts any reported active network as connected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) App.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		return ni != null;
	}

	/**
	 * Adds a real request on top of isNetworkConnected: it runs ConnectivityCheckTask and blocks
	 * for up to 30 seconds waiting for its answer.
	 */
	public static boolean isInternetReachable() {

		if (!isNetworkConnected())
			return false;

		AsyncTask<Void, Void, Boolean> x = new ConnectivityCheckTask();
		try {
			x.execute();
			return x.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception gets past the compiler; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
