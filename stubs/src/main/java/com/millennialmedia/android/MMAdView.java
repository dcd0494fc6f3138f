// Stand-in for the Millennial Media Android SDK (com.millennialmedia.android), written from the project's callers.
// No ads on this host: the view stays empty, requests get no answer, and display() shows nothing.
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {

	public interface MMAdListener {
		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdOverlayClosed(MMAdView adView);

		void MMAdClickEnded(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
	}

	public MMAdView(Activity activity, String apid, String adType, boolean testMode, Hashtable<String, String> metaValues) {
		super(activity);
	}

	public void setListener(MMAdListener listener) {
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
	}

	public void callForAd() {
	}

	public void fetch() {
	}

	public boolean display() {
		return false;
	}
}
