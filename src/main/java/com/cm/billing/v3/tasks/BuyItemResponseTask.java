/*
 * Handles the result delivered to the activity after the purchase screen closes, checking it step
 * by step and failing the task at the first problem. Results whose request code differs from
 * VerificationHelper's code for the app are ignored. Otherwise the task requires data,
 * Activity.RESULT_OK, a successful response code, and non-empty purchase data and signature. The
 * purchase JSON is parsed into a Purchase, its developer payload is checked through
 * PayloadGenerator, the SKU is compared with the one stored for that payload, and the signature is
 * checked with Security.verifyPurchase.
 */
package com.cm.billing.v3.tasks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.security.Security;
import com.cm.billing.security.VerificationHelper;
import com.cm.billing.security.payload.PayloadGenerator;
import com.cm.billing.v3.entry.Purchase;

import org.json.JSONException;

public class BuyItemResponseTask extends AbstractV3ServiceTask {

	private final int resultCode;
	private final Intent data;
	private final int requestCode;

	private final Activity activity;
	private boolean consumable;
	private Purchase purchase;

	@Override
	protected void invoke(IInAppBillingService service) throws Exception {
		handleBuyResponse(service);
	}

	public BuyItemResponseTask(Activity activity, int requestCode, int resultCode, Intent data) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	protected void handleBuyResponse(IInAppBillingService s) throws Exception {

		// A mismatched request code only logs; no failure is set and no purchase is read.
		if (requestCode != VerificationHelper.getAppRequestCode(activity.getPackageName())) {
			log("WRONG APP REQUEST CODE " + requestCode);

		} else if (data == null) {
			fail("Null data in IAB activity result.");
		} else if (resultCode != Activity.RESULT_OK) {
			fail("Task aborted by user (cancel or other reason) ");
		} else {

			// The code is read from the extras, so a result whose extras lack a response code
			// counts as OK under extractResponseCode.
			int responseCode = extractResponseCode(data.getExtras());

			if (!checkResultOk(responseCode)) {
				// An already-owned item is logged separately but is still reported as an error.
				if (BillingResponceCodes.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.is(responseCode)) {
					log(BillingResponceCodes.getErrorDescription(responseCode));
				}
				reportError(responseCode);
			} else {

				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				log("Successful resultcode from purchase activity.");
				log("Purchase data: " + purchaseData + "<");
				log("Data signature: " + dataSignature + "<");
				log("Extras: " + data.getExtras());

				if (TextUtils.isEmpty(purchaseData)) {
					fail("Purchase data missing.");
				} else if (TextUtils.isEmpty(dataSignature)) {
					fail("Data signature missing.");
				} else {
					try {
						// Assigned before the payload and signature checks, so getPurchase can
						// return a Purchase even when one of those checks fails the task.
						purchase = new Purchase(purchaseData, dataSignature);
						String developerPayload = purchase.getDeveloperPayload();
						PayloadGenerator generator = PayloadGenerator.getInstance(activity);
						PayloadGenerator.PayloadData pdata = generator.getPayloadData(developerPayload);
						if (pdata == null) {
							fail("Cannot werify buy item, no PayloadData");
							return;
						}

						if (!generator.validatePayload(pdata.sku, developerPayload)) {
							fail("Developer payload is wrong:");
							return;
						}
						if (pdata.sku == null || !pdata.sku.equals(purchase.getSku())) {
							fail("Received responce sku is not the same; received: " + purchase.getSku() + " expected " + pdata.sku);
							return;
						}

						// The consumable flag comes from the stored payload data, not from the
						// purchase JSON.
						this.consumable = pdata.consumable;

						// The payload ID is released once the payload and SKU match, before the
						// signature check runs.
						generator.releaseId(pdata.idStorage);

						if (!Security.verifyPurchase(VerificationHelper.getSignature(), purchaseData, dataSignature)) {
							fail("Purchase signature verification FAILED for sku " + pdata.sku);
							return;
						} else {

							log("Purchase signature successfully verified.");
						}
					} catch (JSONException e) {
						fail("Failed to parse purchase data.");
						e.printStackTrace();
						return;
					}
				}
			}
		}

	}

	public final Purchase getPurchase() {
		return purchase;
	}

	public final boolean isConsumable() {
		return consumable;
	}

}
