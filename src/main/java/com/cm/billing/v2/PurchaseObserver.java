package com.cm.billing.v2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.cm.billing.PurchaseState;

import java.lang.reflect.Method;

/**
 * An interface for observing changes related to in-app purchases.
 * 
 * Purchase state changes are delivered through the supplied {@link Handler}.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";

    private final Activity mActivity;
    private final Handler mHandler;

    // Signature of Activity.startIntentSender, looked up by reflection;
    // the method reference stays null when the activity does not provide it.
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };
    private Method mStartIntentSender;
    /**
     * One array is reused for every call and refilled before each invoke.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * Constructor
     * 
     * @param activity The {@link Activity}.
     * @param handler A {@link Handler}.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        initCompatibilityLayer();
    }

    /**
     * getMethod searches the activity's runtime class for public methods, inherited ones included.
     * If the lookup fails, the reference stays null and startBuyPageActivity falls back to
     * PendingIntent.send.
     */
    private void initCompatibilityLayer() {
        try {
            mStartIntentSender = mActivity.getClass()
                    .getMethod(
                            "startIntentSender", START_INTENT_SENDER_SIG);

        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    /**
     * Uses startIntentSender when it was found, so the buy page starts on this activity's stack;
     * otherwise it sends the pending intent directly.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        if (mStartIntentSender != null) {
            // Start the buy page on the activity stack of the application.
            try {
                // This implements the method call:
                // mActivity.startIntentSender(pendingIntent.getIntentSender(),
                // intent, 0, 0, 0);
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // Boxed because reflection takes objects. flagsMask, flagsValues and extraFlags
                // are all 0.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            // Without startIntentSender, send the pending intent directly.
            try {
                // The supplied intent is passed as fill-in data for the pending intent.
                pendingIntent.send(mActivity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * This is called when billing is supported or not.
     * 
     * @param supported True if billing is supported otherwise false.
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * This is called when a purchase state changes.
     * 
     * @param purchaseState The {@link PurchaseState}.
     * @param itemId The SKU item id.
     * @param orderId The order id.
     * @param quantity The purchase quantity.
     * @param purchaseTime The purchase time.
     * @param developerPayload The developer payload.
     * @param signedData The signed data.
     */
    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            String orderId, int quantity, long purchaseTime, String developerPayload,
            String signedData);

    /**
     * This is called when server returns the response again request purchase.
     * 
     * @param request The server request.
     * @param responseCode The {@link Consts.ResponseCode};
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /**
     * This is called when server returns the response again restore
     * transactions.
     * 
     * @param request The server request.
     * @param responseCode The {@link Consts.ResponseCode}.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Posted to the handler so onPurchaseStateChange runs on the handler's thread. The parameters
     * are final so the Runnable can capture them.
     */
    void dispatchPurchaseStateChange(final PurchaseState purchaseState,
            final String itemId, final String orderId, final int quantity, final long purchaseTime,
            final String developerPayload, final String signedData) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, orderId, quantity, purchaseTime,
                        developerPayload, signedData);
            }
        });
    }
}
