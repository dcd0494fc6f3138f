package com.cm.billing;

/**
 * A billing backend: buys items, provides their details and answers which non-consumables are
 * owned. Results go to the observer set with setObserver.
 */
public interface IBillingInterface {

	void buyItem(String itemId, boolean consumable);

	void getInfo(String[] skuNames);

	boolean hasPersistenItem(String skuName);

	void dispose();

	void setDebug(boolean debug);

	void setObserver(IBillingObserver observer);
}
