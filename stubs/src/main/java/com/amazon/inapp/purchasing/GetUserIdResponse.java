// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
// Never created on this host (no store answers).
package com.amazon.inapp.purchasing;

public abstract class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	public abstract GetUserIdRequestStatus getUserIdRequestStatus();

	public abstract String getUserId();
}
