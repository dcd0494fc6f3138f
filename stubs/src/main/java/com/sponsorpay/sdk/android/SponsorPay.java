// Stand-in for the SponsorPay Android SDK (com.sponsorpay.sdk.android), written from the project's callers.
// There is no SponsorPay service on this host: start gives no authentication token (null).
package com.sponsorpay.sdk.android;

import android.content.Context;

public final class SponsorPay {

	public static String start(String appId, String userId, String securityToken, Context context) {
		return null;
	}
}
