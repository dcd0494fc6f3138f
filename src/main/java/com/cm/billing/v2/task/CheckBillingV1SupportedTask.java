/*
 * Asks the billing service whether billing is supported for a package by sending a
 * CHECK_BILLING_SUPPORTED request, and fails the task with the returned code when the answer is
 * not OK.
 */
package com.cm.billing.v2.task;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

public class CheckBillingV1SupportedTask extends AbstractV2ServiceTask {

	private String packageName;

	@Override
	protected void invoke(IMarketBillingService service) throws Exception {
		sendCheckRequest(service);
	}

	public CheckBillingV1SupportedTask(String packageName) {
		this.packageName = packageName;
	}

	protected void sendCheckRequest(IMarketBillingService service) throws Exception {
		Bundle request = createBundle(packageName, "CHECK_BILLING_SUPPORTED");
		log(request.toString());
		Bundle response = service.sendBillingRequest(request);
		// A missing response code reads as -1, which is not OK and is reported as "UNKNOWN ERROR".
		int responseCode = response.getInt(BILLING_RESPONSE_RESPONSE_CODE, -1);
		log("BILLING_RESPONSE_RESPONSE_CODE " + responseCode);

		if (!checkResultOk(responseCode)) {
			reportError(responseCode);
		}
	}
}
