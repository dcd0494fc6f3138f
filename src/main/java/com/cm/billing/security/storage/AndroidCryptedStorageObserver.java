/*
 * Persists billing purchase-state changes as records so they can later be replayed to another
 * observer and then dropped.
 */
package com.cm.billing.security.storage;

import android.content.Context;

import com.cm.billing.IBillingObserver;
import com.cm.billing.PurchaseState;

import java.util.List;

import lorvario.common.gdx.api.SkuDetails;

public class AndroidCryptedStorageObserver extends AndroidCryptedSkuStorage implements IBillingObserver {

	
	public AndroidCryptedStorageObserver(Context c, String fileName) {
		super(c, fileName);
	}
	
	@Override
	public void onPurchaseStateChanged(String skuName, PurchaseState state) {
		if (skuName != null) {
			// The state name is stored as the record's unique data, with id 0 and not consumable.
			// Events with a null SKU name are not recorded.
			addRecord(skuName, 0, String.valueOf(state), false);
		}
	}
	
	public void notifyAllRecords(IBillingObserver observer) {
		for (RecordedItem i : getRecords()) {
			try {
				// Stored text that is not a PurchaseState constant throws here, and that record is
				// skipped.
				PurchaseState state = PurchaseState.valueOf(i.getUniqueData());
				if (state != null) {
					observer.onPurchaseStateChanged(i.getName(), state);
				}
			} catch (IllegalArgumentException e) {
				// unknown state
			}
		}
		// All records are cleared and saved afterwards, skipped ones included, so each state is
		// delivered at most once.
		clearRecords();
	}
	
	@Override
	public void onInfoProvided(List<SkuDetails> info) {}
			
	@Override
	public void onError(String error) {}
}
