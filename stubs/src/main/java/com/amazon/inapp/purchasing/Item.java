// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// Never created on this host (no item data is served).
package com.amazon.inapp.purchasing;

public abstract class Item {

	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	public abstract String getSku();

	public abstract String getPrice();

	public abstract String getTitle();

	public abstract String getDescription();

	public abstract ItemType getItemType();
}
