// Stand-in for the Moboqo SDK interstitials (com.moboqo.sdk.interstitial), written from the project's callers.
// No ads on this host: nothing ever loads, show() does nothing, and the listener is never called.
package com.moboqo.sdk.interstitial;

import android.content.Context;

public class Interstitial {

	public Interstitial(Context context, OnInterstitialEventListener listener) {
	}

	public Interstitial setAdUnitId(int adUnitId) {
		return this;
	}

	public void startLoading(boolean showWhenLoaded) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public void dispose() {
	}
}
