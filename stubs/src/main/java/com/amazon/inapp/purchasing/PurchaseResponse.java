// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// The only response made here is FAILED, without a receipt.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String requestId;

	PurchaseResponse(String requestId) {
		this.requestId = requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return PurchaseRequestStatus.FAILED;
	}

	public Receipt getReceipt() {
		return null;
	}

	public String getRequestId() {
		return requestId;
	}
}
