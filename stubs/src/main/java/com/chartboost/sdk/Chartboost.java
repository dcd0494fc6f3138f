// Stand-in for the Chartboost SDK 3.x (com.chartboost.sdk), written from the project's callers.
// No ads on this host: nothing is ever cached or shown, the delegate is never called, and back presses are not consumed.
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
	private static final Chartboost INSTANCE = new Chartboost();

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public boolean onBackPressed() {
		return false;
	}

	public void clearCache() {
	}

	public boolean hasCachedInterstitial() {
		return false;
	}

	public boolean hasCachedInterstitial(String location) {
		return false;
	}

	public void cacheInterstitial() {
	}

	public void cacheInterstitial(String location) {
	}

	public void showInterstitial() {
	}

	public void showInterstitial(String location) {
	}

	public void showMoreApps() {
	}

	public void cacheMoreApps() {
	}
}
