/*
 * Consumes a purchased item by its token through the version 3 service. When the purchase carries
 * a developer payload that validates for the SKU, the payload ID stored by PayloadGenerator is
 * then released.
 */
package com.cm.billing.v3.tasks;

import android.app.Activity;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.security.payload.PayloadGenerator;
import com.cm.billing.v3.entry.Purchase;

public class ConsumeItemTask extends AbstractV3ServiceTask {
	private final String token, sku;
	private final Activity activity;
	private final String developerPayload;

	public ConsumeItemTask(Activity activity, Purchase purchase) {
		this(activity, purchase.getToken(), purchase.getSku(), purchase.getDeveloperPayload());
	}

	public ConsumeItemTask(Activity activity, String token, String sku, String developerPayload) {
		this.activity = activity;
		this.token = token;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	@Override
	public void invoke(IInAppBillingService s) throws Exception {
		// A null or empty token fails the task before any service call is made.
		if (TextUtils.isEmpty(token)) {
			fail("No token to consume item with sku " + sku);
			return;
		}

		log("Consuming sku: " + sku + ", token: " + token);
		int response = s.consumePurchase(3, activity.getPackageName(), token);
		if (!checkResultOk(response)) {
			reportError(response);
		} else if (developerPayload != null) {
			PayloadGenerator generator = PayloadGenerator.getInstance(activity);
			if (generator.validatePayload(sku, developerPayload)) {
				generator.releaseId(generator.getPayloadId(developerPayload));
			}
		}
	}

	public String getSku() {
		return sku;
	}
}
