// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// There is no Amazon store on this host: every purchase and item-data request is answered FAILED at once, and the
// SDK never reports itself available, so nothing is ever bought.
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static int lastRequestId;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static void initiateGetUserIdRequest() {
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		if (observer != null) {
			observer.onItemDataResponse(new ItemDataResponse());
		}
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		String requestId = String.valueOf(++lastRequestId);
		if (observer != null) {
			observer.onPurchaseResponse(new PurchaseResponse(requestId));
		}
		return requestId;
	}
}
