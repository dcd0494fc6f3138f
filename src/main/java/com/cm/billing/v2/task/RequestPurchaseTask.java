/*
 * Starts a purchase of one SKU. A developer payload is generated for the SKU and its consumable
 * flag and sent in a REQUEST_PURCHASE request, and the PendingIntent the service returns is kept
 * for the caller to launch. When no intent comes back, the task fails with
 * RESULT_BILLING_RESPONSE_INVALID_REQUEST_ID.
 */
package com.cm.billing.v2.task;

import android.app.PendingIntent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.security.payload.PayloadGenerator;

public class RequestPurchaseTask extends AbstractV2ServiceTask {

	private final String packageName;
	private final boolean consumable;
	private final String sku;
	/**
	 * Null until invoke runs, and still null afterwards if the service returned no intent.
	 */
	private PendingIntent pendingIntent;
	PayloadGenerator generator;

	@Override
	protected void invoke(IMarketBillingService service) throws Exception {
		sendPurchaseRequest(service);

	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public RequestPurchaseTask(String packageName, PayloadGenerator generator, String sku, boolean consumable) {
		this.packageName = packageName;
		this.generator = generator;
		this.sku = sku;
		this.consumable = consumable;
	}

	protected void sendPurchaseRequest(IMarketBillingService service) throws Exception {
		String developerPayload = generator.generatePayload(sku, consumable);
		log("developerPayload " + generator.getPayloadId(developerPayload) + " " + developerPayload);
		Bundle request = createBundle(packageName, "REQUEST_PURCHASE");
		request.putString(BILLING_REQUEST_ITEM_ID, sku);
		request.putString(BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);

		log(request.toString());
		Bundle response = service.sendBillingRequest(request);
		// The response code is not read; success is judged only by whether a purchase intent is
		// present.
		pendingIntent = response.getParcelable(BILLING_RESPONSE_PURCHASE_INTENT);
		if (pendingIntent == null) {
			reportError(ResponseCode.RESULT_BILLING_RESPONSE_INVALID_REQUEST_ID.ordinal());
		}
	}

}
