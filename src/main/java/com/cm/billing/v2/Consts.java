package com.cm.billing.v2;

/**
 * Constants of Play billing v1/v2.
 */
public class Consts {

    /**
     * The server's response codes, in the order of their numeric values.
     */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
