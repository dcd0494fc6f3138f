package com.cm.billing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.IBillingObserver;
import com.cm.billing.PurchaseState;
import com.cm.billing.security.VerificationHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lorvario.common.gdx.api.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives GoogleBillingV3 the way BillingV3Adapter does: buyItem, then the purchase screen's
 * result through handleActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingV3Test {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private String payload;

	@After
	public void clearKey() {
		System.clearProperty("googleLicenceKey");
	}

	@Test
	public void withoutPlayBillingNothingIsBought() throws Exception {
		GoogleBillingV3 billing = billing();
		billing.buyItem("gold1", true);
		settle();
		assertEquals(Arrays.asList("Billing is not supported.", "Billing is not supported."), events);
	}

	@Test
	public void purchaseSignedWithTheKeyIsGrantedAndAForgedOneRefused() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		System.setProperty("googleLicenceKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "TestBilling"), new TestStore());
		GoogleBillingV3 billing = billing();

		for (boolean forged : new boolean[] { false, true }) {
			billing.buyItem("gold1", true);
			settle();
			String data = "{\"productId\":\"gold1\",\"purchaseToken\":\"t1\",\"developerPayload\":\"" + payload + "\"}";
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update((forged ? data.replace("t1", "t2") : data).getBytes("UTF-8"));
			Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign()));
			billing.handleActivityResult(VerificationHelper.getAppRequestCode(activity.getPackageName()),
					Activity.RESULT_OK, result);
			settle();
		}
		assertEquals(Arrays.asList("gold1 PURCHASED",
				"Task failed : BuyItemResponseTask Purchase signature verification FAILED for sku gold1"), events);
	}

	private GoogleBillingV3 billing() throws InterruptedException {
		GoogleBillingV3 billing = new GoogleBillingV3(activity);
		billing.setObserver(new IBillingObserver() {
			@Override
			public void onPurchaseStateChanged(String itemId, PurchaseState state) {
				events.add(itemId + " " + state);
			}

			@Override
			public void onInfoProvided(List<SkuDetails> skuDetails) {
				events.add("info");
			}

			@Override
			public void onError(String message) {
				events.add(message);
			}
		});
		settle();
		return billing;
	}

	/** Runs the posted service connections and lets the task thread finish. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A Play store that supports billing, owns nothing and opens a purchase screen. */
	private class TestStore extends IInAppBillingService.Stub {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			return new Bundle();
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			payload = developerPayload;
			Bundle bundle = new Bundle();
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			for (String key : new String[] { "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST" }) {
				bundle.putStringArrayList(key, new ArrayList<String>());
			}
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			return 0;
		}
	}
}
