/*
 * Shared base for the Android billing back ends. It owns the encrypted SKU record storage and the
 * observer slot. That slot starts as a caching observer, persisted under the storage name plus
 * "Ob", which keeps notifications made before a real observer is set. Subclasses supply buying,
 * info queries and disposal.
 */
package com.cm.billing.impl;

import android.content.Context;

import com.cm.billing.IBillingInterface;
import com.cm.billing.IBillingObserver;
import com.cm.billing.security.storage.AndroidCryptedSkuStorage;
import com.cm.billing.security.storage.AndroidCryptedStorageObserver;
import com.cm.billing.security.storage.CryptedSkuStorage;

public abstract class AndroidAbstractBillingImpl implements
		IBillingInterface {
	protected final AndroidCryptedStorageObserver cacheObserver;
	protected final CryptedSkuStorage storage;
	protected final Context context;

	protected IBillingObserver observer;

	protected AndroidAbstractBillingImpl(Context context, String storageName) {
		super();
		cacheObserver = new AndroidCryptedStorageObserver(context,
				storageName + "Ob");
		observer = cacheObserver;
		storage = new AndroidCryptedSkuStorage(context, storageName);
		this.context = context;
	}

	@Override
	public boolean hasPersistenItem(String skuName) {
		// Any non-consumable record with this name counts, whether or not it was ever marked
		// obtained.
		for (CryptedSkuStorage.RecordedItem item : storage.getRecords()) {
			if (!item.isConsumable() && item.getName().equals(skuName))
				return true;
		}
		return false;
	}

	@Override
	public void setObserver(IBillingObserver observer) {
		// Passing null returns to caching, so later events are kept instead of lost.
		if (observer == null) {
			this.observer = cacheObserver;
		} else {
			this.observer = observer;
			// Events cached before this call are passed to the new observer.
			cacheObserver.notifyAllRecords(observer);
		}
	}

	@Override
	public void setDebug(boolean debug) { }
}
