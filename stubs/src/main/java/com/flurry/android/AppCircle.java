// Stand-in for the Flurry Android SDK (com.flurry.android: analytics and AppCircle offers), written from the project's callers.
// No offers: getAllOffers is always empty and accepting an offer does nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class AppCircle {

	AppCircle() {
	}

	public List<Offer> getAllOffers(String hook) {
		return Collections.emptyList();
	}

	public void addUserCookie(String key, String value) {
	}

	public void acceptOffer(Context context, long offerId) {
	}
}
