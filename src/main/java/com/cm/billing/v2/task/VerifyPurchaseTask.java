/*
 * Checks signed purchase data against its signature through Security.verifyPurchase, without using
 * the billing service, and collects the notification IDs of the verified purchases for a later
 * confirmation.
 */
package com.cm.billing.v2.task;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.security.v2.Security;

import java.util.ArrayList;

public class VerifyPurchaseTask extends AbstractV2ServiceTask {

	private String signedData, signature;
	private ArrayList<String> notifyList;

	@Override
	protected void invoke(IMarketBillingService service) throws Exception {
		verifyPurchases(service);

	}

	public VerifyPurchaseTask(String signedData, String signature) {
		this.signedData = signedData;
		this.signature = signature;
	}

	protected void verifyPurchases(IMarketBillingService service) throws Exception {
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
		// When verification yields null, the list stays null rather than empty, so callers of
		// getNotifyList must tell the two apart; purchases with no notification ID are skipped.
		if (purchases != null) {
			notifyList = new ArrayList<String>();
			for (Security.VerifiedPurchase purchase : purchases) {
				if (purchase.notificationId != null) {
					notifyList.add(purchase.notificationId);
				}
			}
		}

	}

	public ArrayList<String> getNotifyList() {
		return notifyList;
	}

}
