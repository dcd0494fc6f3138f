/*
 * Starts an in-app purchase. A developer payload is generated for the SKU and its consumable flag,
 * and the service is asked for a buy intent using API version 3 and item type inapp. The returned
 * PendingIntent is launched from the activity with the app's request code. The result arrives
 * later in the activity and is handled by BuyItemResponseTask, which accepts only results carrying
 * that same request code. A non-OK code or a missing intent fails the task.
 */
package com.cm.billing.v3.tasks;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.security.VerificationHelper;
import com.cm.billing.security.payload.PayloadGenerator;

public class BuyItemTask extends AbstractV3ServiceTask {

	private final String sku;
	private String developerPayload;
	private final Activity activity;
	private final boolean consumable;
	/**
	 * Passed as the flag arguments of startIntentSenderForResult, so no intent flags are set.
	 */
	private static final Integer zeroValue = Integer.valueOf(0);

	public BuyItemTask(String sku, Activity activity, boolean consumable) {
		this.activity = activity;
		this.sku = sku;
		this.consumable = consumable;
	}

	public final boolean isConsumable() {
		return consumable;
	}

	@Override
	public void invoke(IInAppBillingService s) throws Exception {
		try {
			log("Constructing buy intent for " + sku);
			PayloadGenerator pgen = PayloadGenerator.getInstance(activity);
			// The payload is stored before the service call, so getDeveloperPayload returns it
			// even if the request then fails.
			developerPayload = pgen.generatePayload(sku, consumable);
			log("developerPayload " + pgen.getPayloadId(developerPayload) + " " + developerPayload);
			Bundle buyIntentBundle = s.getBuyIntent(3, activity.getPackageName(), sku, INAPP, developerPayload);
			int responseCode = extractResponseCode(buyIntentBundle);

			if (!checkResultOk(responseCode)) {
				reportError(responseCode);
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				log("Launching activity buy intent for " + sku);
				if (pendingIntent == null) {
					fail("Failed to start billing application pendingIntent is null for sku " + sku);
				} else {
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), VerificationHelper.getAppRequestCode(activity.getPackageName()), new Intent(), zeroValue, zeroValue, zeroValue);
				}
			}
		} catch (IntentSender.SendIntentException e) {
			fail("Failed to start billing application for sku " + sku);
		}
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSku() {
		return sku;
	}

}
