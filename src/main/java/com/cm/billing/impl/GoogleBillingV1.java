/*
 * Sends purchases to the static BillingV2Service and registers this object as that service's
 * single observer. Each purchase, info and error callback is relayed to the current observer,
 * which is the cache until setObserver supplies one. This back end offers no item info and no
 * stored persistent items.
 */
package com.cm.billing.impl;

import android.app.Activity;

import com.cm.billing.IBillingObserver;
import com.cm.billing.PurchaseState;
import com.cm.billing.v2.BillingV2Service;

import java.util.List;

import lorvario.common.gdx.api.SkuDetails;

public class GoogleBillingV1 extends AndroidAbstractBillingImpl implements
		IBillingObserver {

	private Activity activity;

	public GoogleBillingV1(Activity activity) {
		super(activity, "gv1nonConsum");
		this.activity = activity;
		BillingV2Service.setObserver(this);
	}

	@Override
	public void buyItem(String itemId, boolean consumable) {
		BillingV2Service.buyItem(activity, itemId, consumable);
	}

	@Override
	public void getInfo(String[] skuNames) {
		// sorry this billing version not supports item preview
		return;
	}

	@Override
	// sorry not supported in this billing version
	public boolean hasPersistenItem(String skuName) {
		// Always false; the encrypted storage set up by the base class is never consulted here.
		return false;
	}

	@Override
	public void dispose() {
		// Clears the service's static observer so its callbacks stop reaching this instance.
		BillingV2Service.setObserver(null);
	}

	@Override
	public void setDebug(boolean debug) { }

	@Override
	public void onPurchaseStateChanged(String itemId, PurchaseState state) {
		observer.onPurchaseStateChanged(itemId, state);
	}

	@Override
	public void onInfoProvided(List<SkuDetails> skuDetails) {
		observer.onInfoProvided(skuDetails);
	}

	@Override
	public void onError(String string) {
		observer.onError(string);
	}
}
