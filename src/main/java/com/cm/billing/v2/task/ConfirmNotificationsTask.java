/*
 * Sends a CONFIRM_NOTIFICATIONS request listing notification IDs for a package, and fails the task
 * with the service's response code when it is not OK.
 */
package com.cm.billing.v2.task;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.List;

public class ConfirmNotificationsTask extends AbstractV2ServiceTask {

	private String packageName;
	private String[] notifyIds;

	@Override
	protected void invoke(IMarketBillingService service) throws Exception {
		sendConfirmRequest(service);
	}

	/**
	 * The list form copies the IDs into an array and delegates to the array constructor; a null
	 * list throws here.
	 */
	public ConfirmNotificationsTask(String packageName, List<String> notifyIds) {
		this(packageName, notifyIds.toArray(new String[notifyIds.size()]));
	}

	public ConfirmNotificationsTask(String packageName, String[] notifyIds) {
		this.packageName = packageName;
		this.notifyIds = notifyIds;
	}

	protected void sendConfirmRequest(IMarketBillingService service) throws Exception {
		Bundle request = createBundle(packageName, "CONFIRM_NOTIFICATIONS");
		request.putStringArray(BILLING_REQUEST_NOTIFY_IDS, notifyIds);
		log(request.toString());
		Bundle response = service.sendBillingRequest(request);

		// An absent code defaults to -1, so a response without one counts as a failure and is
		// described as "UNKNOWN ERROR".
		int responseCode = response.getInt(BILLING_RESPONSE_RESPONSE_CODE, -1);

		if (!checkResultOk(responseCode)) {
			reportError(responseCode);
		}
	}

}
