// Stand-in for the Moboqo SDK interstitials (com.moboqo.sdk.interstitial), written from the project's callers.
package com.moboqo.sdk.interstitial;

public interface OnInterstitialEventListener {

	/** Why loading failed; never created on this host. */
	final class LoadingError {
		private LoadingError() {
		}
	}

	void onLoadStarted(Interstitial interstitial);

	void onLoadComplete();

	void onLoadFailed(Interstitial interstitial, LoadingError error);

	void onShowStarted();

	void onShowComplete();

	void onShowFailed(Interstitial interstitial);

	void onCanceled(Interstitial interstitial);
}
