/*
 * Asks the service to restore a package's past transactions by sending a RESTORE_TRANSACTIONS
 * request with a fresh nonce, and fails the task with the returned code when it is not OK.
 */
package com.cm.billing.v2.task;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.security.v2.Security;

public class RestoreTransactionsTask extends AbstractV2ServiceTask {

	private String packageName;

	@Override
	protected void invoke(IMarketBillingService service) throws Exception {
		sendRestoreRequest(service);
	}

	public RestoreTransactionsTask(String packageName) {
		this.packageName = packageName;
	}

	protected void sendRestoreRequest(IMarketBillingService service) throws Exception {
		Bundle request = createBundle(packageName, "RESTORE_TRANSACTIONS");
		request.putLong(BILLING_REQUEST_NONCE, Security.generateNonce());
		log(request.toString());
		Bundle response = service.sendBillingRequest(request);

		// A response without a code reads as -1 and is reported as a failure with "UNKNOWN ERROR".
		int responseCode = response.getInt(BILLING_RESPONSE_RESPONSE_CODE, -1);
		if (!checkResultOk(responseCode)) {
			reportError(responseCode);
		}
	}

}
