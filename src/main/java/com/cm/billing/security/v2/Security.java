package com.cm.billing.security.v2;

import com.cm.billing.security.VerificationHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the signed purchase data of Play billing v1/v2. Each request carries a nonce from
 * generateNonce; signed data is accepted only with a valid signature and a nonce that was issued
 * and not used before.
 */
public class Security {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<Long> knownNonces = Collections.synchronizedSet(new HashSet<Long>());

	public static class VerifiedPurchase {
		/** Null when the order carries no notification id. */
		public final String notificationId;

		VerifiedPurchase(String notificationId) {
			this.notificationId = notificationId;
		}
	}

	public static long generateNonce() {
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Returns one entry per order of signedData, or null if the signature or the nonce is wrong or
	 * the data cannot be parsed.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (!com.cm.billing.security.Security.verifyPurchase(VerificationHelper.getSignature(), signedData, signature)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			if (!knownNonces.remove(json.optLong("nonce"))) {
				return null;
			}
			JSONArray orders = json.optJSONArray("orders");
			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new VerifiedPurchase(order.has("notificationId") ? order.getString("notificationId") : null));
			}
			return purchases;
		} catch (JSONException e) {
			return null;
		}
	}
}
