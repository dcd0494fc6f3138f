/*
 * Requests purchase information for one or more notification IDs with a GET_PURCHASE_INFORMATION
 * request that carries a nonce from Security.generateNonce. The task fails when the response code
 * is not OK; no purchase details are read from the response here.
 */
package com.cm.billing.v2.task;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.security.v2.Security;

public class GetPurchaseInformationTask extends AbstractV2ServiceTask {

	private String packageName;
	private String[] notifyIds;

	@Override
	protected void invoke(IMarketBillingService service) throws Exception {
		sendPurchaseInfoRequest(service);
	}

	/**
	 * Wraps a single notification ID in a one-element array.
	 */
	public GetPurchaseInformationTask(String packageName, String notifyId) {
		this(packageName, new String[] { notifyId });
	}

	public GetPurchaseInformationTask(String packageName, String[] notifyIds) {
		this.packageName = packageName;
		this.notifyIds = notifyIds;
	}

	protected void sendPurchaseInfoRequest(IMarketBillingService service) throws Exception {
		Bundle request = createBundle(packageName, "GET_PURCHASE_INFORMATION");
		// A new nonce is generated on each invocation, so two runs of the same task send different
		// values.
		request.putLong(BILLING_REQUEST_NONCE, Security.generateNonce());
		request.putStringArray(BILLING_REQUEST_NOTIFY_IDS, notifyIds);

		log(request.toString());
		Bundle response = service.sendBillingRequest(request);

		int responseCode = response.getInt(BILLING_RESPONSE_RESPONSE_CODE, -1);
		if (!checkResultOk(responseCode)) {
			reportError(responseCode);
		}
	}
}
