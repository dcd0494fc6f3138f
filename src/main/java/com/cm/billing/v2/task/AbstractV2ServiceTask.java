/*
 * Base for the tasks that call the older market billing service. Each subclass builds a request
 * Bundle with createBundle, sends it through the service, and passes any non-OK integer response
 * to reportError. The ResponseCode enum maps those integers by ordinal position, so the order of
 * its constants must match the numeric codes the service returns. reportError stores the raw code
 * for getErrorCode and gives a readable name to setFailed in ServiceTask. log writes to standard
 * output every time, tagged with the concrete task's class name.
 */
package com.cm.billing.v2.task;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.service.engine.ServiceTask;

abstract public class AbstractV2ServiceTask extends ServiceTask<IMarketBillingService> {

	/**
	 * Last code passed to reportError; stays 0, the ordinal of RESULT_OK, until an error is
	 * reported.
	 */
	private int reportedErrorCode;

	/**
	 * Constants are looked up by ordinal, so inserting or reordering them changes which integer
	 * means which result. The last one is not a service code; purchase requests report it locally
	 * when no intent comes back.
	 */
	public enum ResponseCode {
		// Result codes:		
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR,

		// HIDDEN ERROR
		RESULT_BILLING_RESPONSE_INVALID_REQUEST_ID;

		public static boolean isResultOk(int responseCode) {
			return responseCode == RESULT_OK.ordinal();
		}

		/**
		 * Out-of-range input maps to RESULT_ERROR instead of throwing, including the -1 default
		 * used when a response has no code.
		 */
		public static ResponseCode valueOf(int responseCode) {
			ResponseCode[] values = values();
			return responseCode >= 0 && responseCode < values.length ? values[responseCode] : RESULT_ERROR;
		}

		/**
		 * Example: 1 gives "RESULT_USER_CANCELED", while -1 or 99 give "UNKNOWN ERROR".
		 */
		public static String getErrorDescription(int responseCode) {
			ResponseCode[] values = values();
			return responseCode >= 0 && responseCode < values.length ? values[responseCode].toString() : "UNKNOWN ERROR";
		}
	}

	private static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	private static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";

	private static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";

	protected static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	protected static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	protected static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	protected static final String BILLING_REQUEST_NONCE = "NONCE";

	protected static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	protected static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	protected static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	protected static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	/**
	 * Every request carries the method name, API version 1 and the caller's package; subclasses
	 * add their own keys to the returned Bundle before sending it.
	 */
	protected Bundle createBundle(String packageName, String method) {
		Bundle request = new Bundle();
		request.putString(BILLING_REQUEST_METHOD, method);
		request.putInt(BILLING_REQUEST_API_VERSION, 1);
		request.putString(BILLING_REQUEST_PACKAGE_NAME, packageName);
		return request;
	}

	protected final boolean checkResultOk(int responseCode) {
		return ResponseCode.isResultOk(responseCode);
	}

	/**
	 * Stores the code first, so getErrorCode already returns it when the task is marked failed.
	 */
	protected final void reportError(int errorCode) {
		reportedErrorCode = errorCode;
		fail(ResponseCode.getErrorDescription(errorCode));
	}

	public final int getErrorCode() {
		return reportedErrorCode;
	}

	protected final void fail(String message) {
		setFailed(message);
	}

	protected final void log(String message) {
		System.out.println("BillingV2Service" + " " + getClass().getSimpleName() + " " + message);
	}

}
