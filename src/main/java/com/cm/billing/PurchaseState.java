package com.cm.billing;

/**
 * The names are stored in purchase files and read back with valueOf, so they must not change.
 * The order is the one of the Play billing v2 purchase states (0, 1, 2).
 */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED
}
