package com.cm.billing;

import java.util.List;

import lorvario.common.gdx.api.SkuDetails;

/**
 * Receives the results of a billing backend. onError with the exact text "Billing is not
 * supported." means billing is unavailable on this device.
 */
public interface IBillingObserver {

	void onPurchaseStateChanged(String itemId, PurchaseState state);

	void onInfoProvided(List<SkuDetails> skuDetails);

	void onError(String message);
}
