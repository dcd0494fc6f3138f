// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// Never created on this host (nothing is bought).
package com.amazon.inapp.purchasing;

public abstract class Receipt {

	public abstract String getSku();

	public abstract String getPurchaseToken();

	public abstract Item.ItemType getItemType();
}
