// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// Never created on this host (no store answers).
package com.amazon.inapp.purchasing;

import java.util.Collection;

public abstract class PurchaseUpdatesResponse {

	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	public abstract PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus();

	public abstract Collection<Receipt> getReceipts();
}
