/*
 * Asks the version 3 service whether in-app billing is supported for a package, and fails the task
 * with the returned code when it is not OK.
 */
package com.cm.billing.v3.tasks;

import com.android.vending.billing.IInAppBillingService;

public class CheckBillingV3SupportedTask extends AbstractV3ServiceTask {

	private final String packageName;

	public CheckBillingV3SupportedTask(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void invoke(IInAppBillingService s) throws Exception {
		int response = s.isBillingSupported(3, packageName, AbstractV3ServiceTask.INAPP);
		if (!checkResultOk(response)) {
			reportError(response);
		}
	}
}
