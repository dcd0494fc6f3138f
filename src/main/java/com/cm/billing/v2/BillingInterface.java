/*
 * Wraps an in-app billing service behind IBillingInterface, with setup deferred to the activity's
 * UI thread. The constructor schedules a runnable there that creates a Handler, a purchase
 * observer registered with ResponseHandler, the service and a purchase database, then asks the
 * service whether billing is supported. Observer callbacks store billing support, record purchases
 * in the database and forward them to the IBillingObserver. When billing is supported and a
 * private preference flag is unset, transactions are restored, and the flag is set once a restore
 * succeeds. start() waits on a shared lock until setup has run, reads purchased items on a worker
 * thread and replays them to the observer on the handler's thread.
 */
package com.cm.billing.v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.cm.billing.IBillingInterface;
import com.cm.billing.IBillingObserver;
import com.cm.billing.PurchaseState;

import java.util.ArrayList;

/**
 * In-app billing implementation of {@link IBillingInterface}.
 */
@Deprecated
public class BillingInterface implements IBillingInterface {
    /**
     * Built inside the constructor's UI-thread runnable, so its callbacks can use the outer
     * service, database and billingObserver.
     */
    class BillingPurchaseObserver extends PurchaseObserver {
        public BillingPurchaseObserver(final Handler handler) {
            super(mActivity, handler);
        }

        @Override
        public void onBillingSupported(final boolean supported) {
            // Stored so buyItem can refuse a purchase when the service reported no support.
            mIsBillingSupported = supported;
            if (supported) {
                // A restore is requested on each supported check until a successful restore
                // response sets DB_INITIALIZED.
                restoreTransactionsIfNeeded();
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String orderId, String itemId,
                int quantity, long purchaseTime, String developerPayload, String notificationId) {
            // The payload is added on a tab-indented second line only when present, e.g.
            // "PURCHASED\n\tabc".
            if (developerPayload == null) {
                logPurchaseEvent(itemId, purchaseState.toString());
            } else {
                logPurchaseEvent(itemId, purchaseState + "\n\t" + developerPayload);
            }

            if (purchaseState == PurchaseState.PURCHASED) {
                // The database row is updated on every PURCHASED notification, but the observer
                // hears of it only when quantity is positive.
                mPurchaseDatabase.updatePurchasedItem(itemId, 0);
                if (quantity > 0) {
                    billingObserver.onPurchaseStateChanged(itemId, PurchaseState.PURCHASED);
                }
            } else if (purchaseState == PurchaseState.REFUNDED) {

            } else if (purchaseState == PurchaseState.CANCELED) {

            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            // Each response code is only logged; no state changes here.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                logPurchaseEvent(request.productId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                logPurchaseEvent(request.productId, "dismissed purchase dialog");
            } else {
                logPurchaseEvent(request.productId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            // A non-OK response leaves the flag unset, so the next supported check restores again.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }
    }

    private static final String TAG = "BillingInterface";
    public static final String ADDS_PURCHASED_KEY = "disable_ads";
    private static final String DB_INITIALIZED = "db_initialized";

    public static final int DIALOG_CANNOT_CONNECT_ID = 1;
    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;
    private BillingPurchaseObserver mBillingInterfacePurchaseObserver;
    private Handler mHandler;

    /**
     * Public and written from the observer callback; false until the service reports support.
     */
    public boolean mIsBillingSupported;

    private Activity mActivity;

    IBillingObserver billingObserver;

    /**
     * Returns before setup runs; mHandler, the service and the database stay null until the UI
     * thread executes the runnable.
     */
    public BillingInterface(final Activity activity, IBillingObserver observer) {
        this.billingObserver = observer;
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // notify is called before initDone is set, but both happen while the lock is held,
                // so a waiting thread resumes only after the block ends and then sees initDone
                // true.
                synchronized (lock) {
                    mHandler = new Handler();
                    mBillingInterfacePurchaseObserver = new BillingPurchaseObserver(mHandler);
                    mBillingService = new BillingService();
                    mBillingService.setContext(activity);
                    mPurchaseDatabase = new PurchaseDatabase(activity);

                    // Registered here and again in start(); stop() unregisters it.
                    ResponseHandler.register(mBillingInterfacePurchaseObserver);
                    mBillingService.checkBillingSupported();
                    lock.notify();
                    initDone = true;
                }
            }
        });
    }

    /**
     * Guards initDone and the handoff between the constructor's UI-thread setup and the worker
     * thread started by start().
     */
    private final Object lock = new Object();
    private boolean initDone;

    /**
     * Re-registers the observer, so start() after stop() resumes callbacks. The database read runs
     * off the UI thread, and its results arrive on mHandler.
     */
    public void start() {
        ResponseHandler.register(mBillingInterfacePurchaseObserver);
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {

                    try {
                        // If setup has already finished, the worker does not wait at all.
                        if (!initDone) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

                // Runs only after the wait, since mHandler and the database exist only once setup
                // has run.
                final ArrayList<String> items = getPurchasedItems();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Each listed item is marked in the database and reported as PURCHASED,
                        // e.g. two rows with positive quantity give two callbacks.
                        for (String item : items) {
                            mPurchaseDatabase.updatePurchasedItem(item, 0);
                            billingObserver.onPurchaseStateChanged(item, PurchaseState.PURCHASED);
                        }
                        items.clear();
                    }
                });
            }
        }).start();
    }

    /**
     * Only stops callbacks; the database and service stay open until dispose().
     */
    public void stop() {
        ResponseHandler.unregister(mBillingInterfacePurchaseObserver);
    }

    @Override
    public void dispose() {
        // Releases the database and the service binding created during setup.
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }

    private void logPurchaseEvent(String item, String event) {
        Log.i(TAG, item + " " + event);
    }

    private void restoreTransactionsIfNeeded() {
        // The flag defaults to false, so the first supported check with no stored flag triggers a
        // restore.
        if (!mActivity.getPreferences(Context.MODE_PRIVATE).getBoolean(DB_INITIALIZED, false)) {
            mBillingService.restoreTransactions();
        }
    }

    /**
     * Returns an empty list when the cursor is null and skips rows whose quantity is zero or less.
     * The cursor is closed in finally, even if a column lookup throws.
     */
    private ArrayList<String> getPurchasedItems() {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return result;
        }

        try {
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            int quantityCol = cursor.getColumnIndexOrThrow("quantity");
            while (cursor.moveToNext()) {
                if (cursor.getInt(quantityCol) > 0) {
                    result.add(cursor.getString(productIdCol));
                }
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public void buyItem(final String ItemId, boolean consumable) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The stored flag is consulted only if the service's own check passes; both
                    // must be true to proceed.
                    if (!mBillingService.checkBillingSupported() || !mIsBillingSupported) {
                        handleBillingNotSupported();
                        return;
                    }
                    // A null payload makes the later state-change log carry no payload line.
                    if (!mBillingService.requestPurchase(ItemId, null)) {
                        handlePurchaseRequestFailed();
                    }
                } catch (Exception e) {
                    // Exceptions are printed and not rethrown, so the caller never sees a failed
                    // purchase.
                    e.printStackTrace();
                }
            }

            private void handleBillingNotSupported() {
            }

            private void handlePurchaseRequestFailed() {
            }

        });

    }

    /**
     * Null until the constructor's runnable has run.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void getInfo(String[] skuNames) {
        if (billingObserver != null) {
            billingObserver.onInfoProvided(null);
        }
    }

    @Override
    public boolean hasPersistenItem(String skuName) {
        return false;
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public void setObserver(IBillingObserver observer) {

    }
}
