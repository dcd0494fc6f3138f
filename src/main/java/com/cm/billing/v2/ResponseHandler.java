package com.cm.billing.v2;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hands the answers of {@link BillingService} to the one registered {@link PurchaseObserver}.
 * Answers that arrive while no observer is registered are dropped.
 */
public class ResponseHandler {
    private static PurchaseObserver observer;

    public static synchronized void register(PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
    }

    public static synchronized void unregister(PurchaseObserver purchaseObserver) {
        if (observer == purchaseObserver) {
            observer = null;
        }
    }

    static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }

    static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (observer != null) {
            observer.startBuyPageActivity(pendingIntent, intent);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode code) {
        if (observer != null) {
            observer.onRequestPurchaseResponse(request, code);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode code) {
        if (observer != null) {
            observer.onRestoreTransactionsResponse(request, code);
        }
    }
}
