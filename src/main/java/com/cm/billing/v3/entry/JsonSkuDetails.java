/*
 * Parses one product's JSON description into the inherited SkuDetails fields and keeps the raw
 * JSON for toString.
 */
package com.cm.billing.v3.entry;

import lorvario.common.gdx.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSkuDetails extends SkuDetails {
	String mJson;

	public JsonSkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		// optString does not throw on absent keys; only malformed JSON makes the constructor
		// throw.
		sku = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
