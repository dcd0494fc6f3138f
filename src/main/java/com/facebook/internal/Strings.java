/*
 * Maps integer keys to fixed English interface strings. Callers pass one of the constants below to
 * getString, and some of the returned texts are patterns meant for String.format.
 */
package com.facebook.internal;

public class Strings {

    /**
     * The keys run from 1 to 24 and must stay distinct, because two equal case labels in
     * getString's switch would not compile.
     */
    public static final int OK = 1;
    public static final int LOG_OUT = 2;
    public static final int LOG_IN = 3;
    public static final int LOGGED_IN_AS = 4;
    public static final int LOG_IN_USING_FACEBOOK = 5;
    public static final int CANCEL = 6;
    public static final int FACEBOOK_LOGO = 7;
    public static final int LOG_IN_BUTTON = 8;
    public static final int LOGGED_IN = 9;
    public static final int NOT_LOGGED_IN = 10;
    public static final int PLACEPICKER_SUBTITLE_FORMAT = 11;
    public static final int PLACEPICKER_SUBTITLE_CATEGORY_FORMAT = 12;
    public static final int PLACEPICKER_SUBTITLE_WERE_HERE_FORMAT = 13;
    public static final int DONE = 14;
    public static final int CHOOSE_FRIENDS = 15;
    public static final int NEARBY = 16;
    public static final int LOADING = 17;
    public static final int INTERNET_PERMISSION_ERROR_TITLE = 18;
    public static final int INTERNET_PERMISSION_ERROR_MESSAGE = 19;
    public static final int REQUEST_ERROR = 20;
    public static final int REQUEST_ERROR_WEB_LOGIN = 21;
    public static final int REQUEST_ERROR_RELOGIN = 22;
    public static final int REQUEST_ERROR_PASSWORD_CHANGED = 23;
    public static final int REQUEST_ERROR_RECONNECT = 24;

    /**
     * Returns null for any key that is not one of the constants, including 0 and negative values,
     * because result keeps its starting null when no case matches.
     */
    public static String getString(int key) {
		String result = null;
		switch (key) {
		case OK:
			result = "OK";
			break;
		case LOG_OUT:
			result = "Log Out";
			break;
		case LOG_IN:
			result = "Log In";
			break;
		// %1$s takes the first format argument as text, so formatting with "x" gives "Logged in
		// as: x".
		case LOGGED_IN_AS:
			result = "Logged in as: %1$s";
			break;
		case LOG_IN_USING_FACEBOOK:
			result = "Logged in using Facebook";
			break;
		case CANCEL:
			result = "Cancel";
			break;
		case FACEBOOK_LOGO:
			result = "Facebook Logo";
			break;
		case LOG_IN_BUTTON:
			// Returned exactly as written, character reference included, because nothing here
			// unescapes it.
			result = "Log In&#8230;";
			break;
		case LOGGED_IN:
			result = "Logged In";
			break;
		case NOT_LOGGED_IN:
			result = "Not Logged In";
			break;
		case PLACEPICKER_SUBTITLE_FORMAT:
			// Formatting with ("Cafe", 12345) in an English locale gives "Cafe • 12,345 were
			// here". The comma flag adds grouping separators, and the positional indexes fix which
			// argument fills each slot.
			result = "%1$s \u2022 %2$,d were here";
			break;
		case PLACEPICKER_SUBTITLE_CATEGORY_FORMAT:
			result = "%1$s";
			break;
		case PLACEPICKER_SUBTITLE_WERE_HERE_FORMAT:
			result = "%1$,d were here";
			break;
		case DONE:
			result = "Done";
			break;
		case CHOOSE_FRIENDS:
			result = "Choose Friends";
			break;
		case NEARBY:
			result = "Nearby";
			break;
		case LOADING:
			result = "Loading...";
			break;
		case INTERNET_PERMISSION_ERROR_TITLE:
			result = "AndroidManifest Error";
			break;
		case INTERNET_PERMISSION_ERROR_MESSAGE:
			result = "WebView login requires INTERNET permission";
			break;
		case REQUEST_ERROR:
			// This text and the four after it are plain sentences with no format placeholders, so
			// they can be shown without calling String.format.
			result = "An app connection with Facebook failed due to insufficient permissions, please grant the app permissions to perform the operation.";
			break;
		case REQUEST_ERROR_WEB_LOGIN:
			result = "Please log in via https://www.facebook.com or https://m.facebook.com to re-enable the app to connect with Facebook.";
			break;
		case REQUEST_ERROR_RELOGIN:
			result = "The app is not connected with Facebook, please log in and reconnect this app.";
			break;
		case REQUEST_ERROR_PASSWORD_CHANGED:
			result = "Your password on Facebook has changed, please reconnect the app with Facebook.";
			break;
		case REQUEST_ERROR_RECONNECT:
			result = "An error occurred when connecting with Facebook, please reconnect the app with Facebook.";
			break;
		}
		return result;
	}

}
