/*
 * Turns billing broadcasts into service starts. onReceive matches three actions, copies their
 * extras under the same keys and forwards them through startService to BillingV2Service, ignoring
 * any other action. The in-app notify broadcast is remapped to a GET_PURCHASE_INFORMATION action.
 * startService takes alternating key/value varargs and puts each value with the matching typed
 * putExtra overload.
 */
package com.cm.billing.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cm.billing.v2.task.AbstractV2ServiceTask;

import lorvario.util.lang.LangHelper;

/**
 * Broadcast receiver for In-App-Billing.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            // Signed data and signature are passed as strings; either is null if its extra is
            // absent.
            startService(context, "com.android.vending.billing.PURCHASE_STATE_CHANGED",
                    "inapp_signed_data",
                    intent.getStringExtra("inapp_signed_data"),
                    "inapp_signature",
                    intent.getStringExtra("inapp_signature"));
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            startService(context, "com.cm.billing.GET_PURCHASE_INFORMATION",
                    "notification_id",
                    intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request_id becomes -1, and a missing response code becomes RESULT_ERROR's
            // ordinal.
            startService(context, "com.android.vending.billing.RESPONSE_CODE",
                    "request_id",
                    intent.getLongExtra("request_id", -1L),
                    "response_code",
                    intent.getIntExtra("response_code",
                            AbstractV2ServiceTask.ResponseCode.RESULT_ERROR.ordinal()));
        }
    }

    /**
     * params must alternate a String key and its value; an odd count makes params[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void startService(Context context, String intentTag, Object... params) {
        Intent intent = new Intent(intentTag);
        intent.setClass(context, BillingV2Service.class);
        for (int i = 0; i < params.length; i += 2) {
            Object p = params[i + 1];
            if (p instanceof String) {
                intent.putExtra((String) params[i], (String) p);
            } else if (p instanceof Long) {
                intent.putExtra((String) params[i], (Long) p);
            } else if (p instanceof Boolean) {
                intent.putExtra((String) params[i], (Boolean) p);
            } else if (p instanceof Integer) {
                intent.putExtra((String) params[i], (Integer) p);
            } else {
                // Any other value type, including null, reaches LangHelper.throwNotAllowed.
                LangHelper.throwNotAllowed();
            }
        }
        // setClass makes the intent explicit, so it starts BillingV2Service only.
        context.startService(intent);
    }
}
