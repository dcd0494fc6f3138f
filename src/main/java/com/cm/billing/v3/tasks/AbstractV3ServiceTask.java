/*
 * Base for tasks that call the version 3 in-app billing service. Subclasses call the service, read
 * the code through extractResponseCode or use the returned int directly, and call reportError on a
 * non-OK code. reportError records the code for getErrorCode and fails the task through
 * ServiceTask.setFailed. BillingResponceCodes maps integer codes to names by ordinal, so the
 * constant order must match the service's numbering. log prints only when GoogleBillingV3.DEBUG is
 * set.
 */
package com.cm.billing.v3.tasks;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.impl.GoogleBillingV3;
import com.cm.billing.service.engine.ServiceTask;

abstract public class AbstractV3ServiceTask extends ServiceTask<IInAppBillingService> {

	/**
	 * Ordinal 2 is held by a local placeholder, so a service code of 2 is described as
	 * BILLING_NO_CODE_DEFINED. extractResponseCode returns that same value for a null bundle or an
	 * unreadable code.
	 */
	public enum BillingResponceCodes {
		// Result codes:
		BILLING_RESPONSE_RESULT_OK,
		BILLING_RESPONSE_RESULT_USER_CANCELED,
		BILLING_NO_CODE_DEFINED, // This is custom code
		BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
		BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
		BILLING_RESPONSE_RESULT_DEVELOPER_ERROR,
		BILLING_RESPONSE_RESULT_ERROR,
		BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
		BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;

		public static boolean isResultOk(int responseCode) {
			return responseCode == BILLING_RESPONSE_RESULT_OK.ordinal();
		}

		public static String getErrorDescription(int responseCode) {
			BillingResponceCodes[] values = values();
			return responseCode >= 0 && responseCode < values.length ? values[responseCode].toString() : "UNKNOWN ERROR";
		}

		/**
		 * Compares against the raw integer; for example,
		 * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.is(7) is true.
		 */
		public boolean is(int response) {
			return this.ordinal() == response;
		}
	}

	protected static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	protected static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	protected static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	protected static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	protected static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	protected static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	protected static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	protected static final String INAPP = "inapp";

	/**
	 * Stays 0, the OK ordinal, until reportError is called.
	 */
	private int reportedErrorCode;

	protected final String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append(key).append(":").append(String.valueOf(bundle.get(key))).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Three outcomes: a null bundle, or a code of another type, gives 2; a missing code counts as
	 * OK (0); an Integer or Long code is returned as an int, with the Long narrowed by a cast.
	 */
	protected final int extractResponseCode(Bundle bundle) {

		if (bundle == null) {
			return BillingResponceCodes.BILLING_NO_CODE_DEFINED.ordinal();
		}

		Object object = bundle.get("RESPONSE_CODE");

		if (object == null) {
			return BillingResponceCodes.BILLING_RESPONSE_RESULT_OK.ordinal();
		}

		if (object instanceof Integer) {
			return ((Integer) object).intValue();
		} else if (object instanceof Long) {
			return (int) ((Long) object).longValue();
		} else {
			return BillingResponceCodes.BILLING_NO_CODE_DEFINED.ordinal();
		}
	}

	protected final boolean checkResultOk(int responseCode) {
		return BillingResponceCodes.isResultOk(responseCode);
	}

	protected final void reportError(int errorCode) {
		reportedErrorCode = errorCode;
		fail(BillingResponceCodes.getErrorDescription(errorCode));
	}

	public final int getErrorCode() {
		return reportedErrorCode;
	}

	protected final void fail(String message) {
		setFailed(message);
	}

	protected final void log(String message) {
		if (GoogleBillingV3.DEBUG)
			System.out.println("BillingV3Impl" + " " + getClass().getSimpleName() + " " + message);
	}
}
