// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// The only response made here is FAILED, with no items.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	ItemDataResponse() {
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return ItemDataRequestStatus.FAILED;
	}

	public Set<String> getUnavailableSkus() {
		return Collections.emptySet();
	}

	public Map<String, Item> getItemData() {
		return Collections.emptyMap();
	}
}
