// Stand-in for the Flurry Android SDK (com.flurry.android: analytics and AppCircle offers), written from the project's callers.
// Nothing is sent anywhere: sessions, events and errors are dropped, and AppCircle has no offers.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	private static final AppCircle APP_CIRCLE = new AppCircle();

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}

	public static AppCircle getAppCircle() {
		return APP_CIRCLE;
	}
}
