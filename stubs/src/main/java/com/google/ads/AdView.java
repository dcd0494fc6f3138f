// Stand-in for the legacy Google AdMob SDK (com.google.ads), written from the project's callers.
// No ads on this host: the banner is an empty view that never loads an ad and never calls its listener.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public boolean isReady() {
		return false;
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}
