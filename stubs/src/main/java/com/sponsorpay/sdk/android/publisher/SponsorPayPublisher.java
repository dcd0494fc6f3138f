// Stand-in for the SponsorPay Android SDK (com.sponsorpay.sdk.android), written from the project's callers.
// There are no offers on this host: the offer wall intent names an action that nothing serves.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public final class SponsorPayPublisher {

	public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen, String currencyName,
			HashMap<String, String> customParams) {
		return new Intent("com.sponsorpay.sdk.android.OFFER_WALL");
	}
}
