package com.cm.billing.v3.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it (INAPP_PURCHASE_DATA). The callers check its signature.
 */
public class Purchase {
	private final String sku;
	private final String token;
	private final String developerPayload;

	/**
	 * Malformed JSON throws. The token is read from purchaseToken, or from token in old data.
	 */
	public Purchase(String purchaseJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseJson);
		sku = o.optString("productId");
		token = o.optString("token", o.optString("purchaseToken"));
		developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
