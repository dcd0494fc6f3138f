// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), written from the project's callers.
package com.amazon.inapp.purchasing;

public enum Offset {
	BEGINNING
}
