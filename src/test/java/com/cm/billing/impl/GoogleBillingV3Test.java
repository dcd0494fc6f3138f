package com.cm.billing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.security.VerificationHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lorvario.common.gdx.android.util.BillingV3Adapter;
import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.api.impl.AndroidPaymentApiImpl;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A purchase goes from the PaymentApi through BillingV3Adapter to GoogleBillingV3; the purchase
 * screen's result comes back through the adapter's onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingV3Test {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private BillingV3Adapter adapter;
	private String payload;

	@After
	public void clearKey() {
		System.clearProperty("googleLicenceKey");
	}

	@Test
	public void withoutPlayBillingNothingIsBought() throws Exception {
		AndroidPaymentApiImpl payment = payment();
		payment.requestPurchase("gold1", true);
		settle();
		String notSupported = PaymentApi.EVENT_ERROR_BILLING_IS_NOT_SUPPORTED + " Billing is not supported.";
		assertEquals(Arrays.asList(notSupported, notSupported), events);
		assertFalse(payment.isBillingSupported());
	}

	@Test
	public void purchaseSignedWithTheKeyIsGrantedAndAForgedOneRefused() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		System.setProperty("googleLicenceKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "TestBilling"), new TestStore());
		AndroidPaymentApiImpl payment = payment();

		for (boolean forged : new boolean[] { false, true }) {
			payment.requestPurchase("gold1", true);
			settle();
			String data = "{\"productId\":\"gold1\",\"purchaseToken\":\"t1\",\"developerPayload\":\"" + payload + "\"}";
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update((forged ? data.replace("t1", "t2") : data).getBytes("UTF-8"));
			Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign()));
			adapter.onActivityResult(VerificationHelper.getAppRequestCode(activity.getPackageName()),
					Activity.RESULT_OK, result);
			settle();
		}
		assertEquals(Arrays.asList(PaymentApi.EVENT_STATUS_PURCHASED + " gold1", PaymentApi.EVENT_ERROR_OCCURED
				+ " Task failed : BuyItemResponseTask Purchase signature verification FAILED for sku gold1"), events);
	}

	private AndroidPaymentApiImpl payment() throws InterruptedException {
		AndroidPaymentApiImpl payment = new AndroidPaymentApiImpl();
		adapter = new BillingV3Adapter(activity, payment);
		payment.addEventConsumer(new IEventConsumer() {
			@Override
			public void consumeEvent(IEvent event) {
				if (event.is(PaymentApi.EVENT_STATUS_PURCHASED, PaymentApi.EVENT_ERROR_OCCURED,
						PaymentApi.EVENT_ERROR_BILLING_IS_NOT_SUPPORTED)) {
					events.add(event.getId() + " " + event.getArg(0));
				}
			}
		});
		settle();
		return payment;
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
