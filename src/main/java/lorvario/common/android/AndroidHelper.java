/*
 * Static Android utilities, the main one being onCreate, which runs at startup. It sets the
 * thread's context class loader, then publishes the debuggable flag, the non-null manifest
 * meta-data entries, and package, version, country and device details as system properties.
 * isDebugMode and getCountryCode feed it. The other methods answer one-off questions: device
 * identifiers with fallbacks, a supported two-letter language code, opening a URI in another app,
 * and view ids from a shared atomic counter.
 */
package lorvario.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lorvario.common.gdx.GdxGameSettings;
import lorvario.util.lang.StringHelper;
import lorvario.util.log.AndroidReflectionLog;

public class AndroidHelper {

	private static final String TAG = "AndroidHelper";

	/** The next generated view id. */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Check debug mode
	 * 
	 * @return true if debug mode
	 */
	public static boolean isDebugMode(Context context) {
		// Stays null if the package lookup fails, so the method then returns false instead of
		// throwing.
		PackageInfo pif = null;
		try {
			PackageManager pm = context.getPackageManager();
			pif = pm.getPackageInfo(context.getApplicationContext()
					.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Only the debuggable bit of the application flags decides the answer; every other flag is
		// ignored.
		if (pif != null && (pif.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Runs native app to open given file.
	 * 
	 * @param location
	 *            file to open (gif,jpeg,jpeg,pdf,any text file)
	 */
	public static void openFile(Activity context, String location) {

		// The string goes to Uri.parse unchanged, so it must already be a URI that some installed
		// app can view; with no matching activity, startActivity throws ActivityNotFoundException.
		Uri path = Uri.parse(location);
		Intent intent = new Intent(Intent.ACTION_VIEW, path);

		context.startActivity(intent);
	}

	public static void onCreate(Context context, Bundle savedInstanceState) {

		AndroidReflectionLog.init();

		// Makes lookups through this thread's context class loader resolve against the loader that
		// loaded the app's own classes.
		Thread.currentThread().setContextClassLoader(context.getClass().getClassLoader());

		// debug flag follows the debuggable flag of the build
		GdxGameSettings.writeSystemProperty("debug", String.valueOf(isDebugMode(context)));

		try {
			PackageManager pm = context.getPackageManager();
			String pn = context.getApplicationContext().getPackageName();

			// GET_META_DATA is required, otherwise ai.metaData is not filled in and the loop below
			// is skipped.
			ApplicationInfo ai = pm.getApplicationInfo(pn, PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				for (String key : keys) {
					// Values may be of any bundle type and are turned into text with toString;
					// null values are skipped.
					Object val = bundle.get(key);
					if (val != null) {
						String sval = val.toString();
						if (sval != null) {
							// strip "id:" prefix
							if (sval.startsWith("id:")) {
								// Example: a value "id:1234" is stored as "1234", while a value
								// without the prefix keeps its text.
								sval = sval.substring("id:".length());
							}
						}
						// Meta-data keys are used unchanged as system property names.
						System.setProperty(key, sval);

					}
				}
			}
			// Flags 0 are enough here because only versionCode and versionName are read.
			PackageInfo pi = pm.getPackageInfo(pn, 0);
			GdxGameSettings.writeSystemProperty("countryCode", getCountryCode(context));
			GdxGameSettings.writeSystemProperty("packageName", pn);
			GdxGameSettings.writeSystemProperty("versionCode", String.valueOf(pi.versionCode));
			GdxGameSettings.writeSystemProperty("versionName", String.valueOf(pi.versionName));
			GdxGameSettings.writeSystemProperty("deviceModel", Build.MANUFACTURER + " "
					+ Build.MODEL);
			GdxGameSettings.writeSystemProperty("deviceSoftware", String
					.valueOf(VERSION.SDK_INT));

		} catch (NameNotFoundException e) {
			// A lookup failure is only logged: properties written before the failing call stay
			// set, and the later ones are skipped.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Prefers the mobile network's country and falls back to the configured locale's country,
	 * upper-casing either with English rules, so "de" becomes "DE"; a locale without a country
	 * yields an empty string.
	 */
	private static String getCountryCode(Context context) {
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String result;
		// Find user country
		if (phone != null && !StringHelper.isEmpty(phone.getNetworkCountryIso()))
			// network country iso, upper-cased
			result = phone.getNetworkCountryIso().toUpperCase(Locale.ENGLISH);
		else
			// locale country, upper-cased
			result = context.getApplicationContext().getResources().getConfiguration().locale
					.getCountry().toUpperCase(Locale.ENGLISH);
		return result;
	}

	public static String getSecureAndroidId(Context context) {
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * Device IMEI in case if exists, otherwise serial or secure android id
	 */
	public static String getAndroidDeviceId(Context context) {
		// Fallback chain: telephony device id, then Build.SERIAL on API 9 and above, then the
		// secure ANDROID_ID; each step runs only while the id is still null.
		String id = getAndroidIdAsIMEI(context);
		if (id == null && VERSION.SDK_INT >= 9) {
			id = Build.SERIAL;
		}
		if (id == null) {
			id = getSecureAndroidId(context);
		}
		return id;
	}

	/**
	 * Device id as IMEI in case if it's a phone, null otherwise
	 */
	public static String getAndroidIdAsIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			return telephonyManager.getDeviceId();
		} else {
			return null;
		}
	}

	/**
	 * Compares the default locale's language case-insensitively against ten codes and returns the
	 * upper-case match, so "de" gives "DE"; any other language, such as "it", gives "EN".
	 */
	static public String getLanguageLocale() {
		String myLocale = Locale.getDefault().getLanguage();
		String[] locales = { "EN", "DE", "ES", "FR", "RU", "NL", "PL", "PT", "KO", "JA" };
		String result = "EN";
		for (String loc : locales) {
			if (myLocale.equalsIgnoreCase(loc)) {
				result = loc;
				break;
			}
		}
		return result;
	}

	/**
	 * Generate a value suitable for use in View#setId(int).
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Compare-and-set loop: if another thread moves the counter between get and compareAndSet,
		// the attempt is retried, so concurrent callers never receive the same value before the
		// counter wraps.
		for (;;) {
			final int result = sNextGeneratedId.get();
			// clamp to the range up to 0x00FFFFFF
			int newValue = result + 1;
			// Values stay within 1..0x00FFFFFF; once 0x00FFFFFF has been handed out, the next call
			// returns 1.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

}
