/*
 * Runs an Android started service that turns incoming intent actions into billing tasks, queued on
 * an executor bound to the Play Store's market billing service. onCreate builds the binder and
 * executor, opens the encrypted SKU storage and queues a support check before any command arrives.
 * onStart and onStartCommand both route their intents through handleCommand, which picks one task
 * by action. Completion listeners chain follow-up work: a purchase state change that verifies and
 * yields notification ids queues a confirmation of those ids. The static buyItem method is the
 * caller-facing entry point for starting a purchase.
 */
package com.cm.billing.v2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.IBillingObserver;
import com.cm.billing.security.payload.PayloadGenerator;
import com.cm.billing.security.storage.AndroidCryptedSkuStorage;
import com.cm.billing.service.engine.AndroidServiceBinder;
import com.cm.billing.service.engine.BindableServiceTaskExecutor;
import com.cm.billing.service.engine.ServiceTask;
import com.cm.billing.service.engine.ServiceTaskExecutor;
import com.cm.billing.v2.task.AbstractV2ServiceTask;
import com.cm.billing.v2.task.CheckBillingV1SupportedTask;
import com.cm.billing.v2.task.ConfirmNotificationsTask;
import com.cm.billing.v2.task.GetPurchaseInformationTask;
import com.cm.billing.v2.task.RequestPurchaseTask;
import com.cm.billing.v2.task.VerifyPurchaseTask;

import lorvario.util.lang.LangHelper;

public class BillingV2Service extends Service {

    private AndroidCryptedSkuStorage storage;

    /**
     * One executor is shared by every action, so tasks from onCreate, from handleCommand and from
     * completion listeners all run through the same bound service connection.
     */
    private BindableServiceTaskExecutor<IMarketBillingService> serviceTaskExecutor;

    private static IBillingObserver observer;

    public static final String ACTION_CONFIRM_NOTIFICATION =
            "com.cm.billing.CONFIRM_NOTIFICATION";
    public static final String NOTIFICATION_ID = "notification_id";

    public static final String ACTION_GET_PURCHASE_INFORMATION =
            "com.cm.billing.GET_PURCHASE_INFORMATION";

    public static final String ACTION_RESTORE_TRANSACTIONS =
            "com.cm.billing.RESTORE_TRANSACTIONS";

    public static final String ACTION_BUY_ITEM_REQUEST =
            "com.cm.billing.BUY_ITEM_REQUEST";
    public static final String SKU_ID = "sku_id";
    public static final String IS_SKU_CONSUMABLE = "is_sku_consumable";


    public static final String ACTION_RESPONSE_CODE =
            "com.android.vending.billing.RESPONSE_CODE";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    public static final String ACTION_NOTIFY =
            "com.android.vending.billing.IN_APP_NOTIFY";

    public static final String ACTION_PURCHASE_STATE_CHANGED =
            "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";


    public static final boolean DEBUG = true;

    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("BillingV2Service.onCreate() " + getPackageName());

        // The bind intent is pinned to the com.android.vending package. toService converts the raw
        // IBinder through Stub.asInterface, so tasks receive a typed IMarketBillingService rather
        // than a binder.
        final AndroidServiceBinder serviceBinder = new AndroidServiceBinder(this,
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending")) {
            @Override
            protected IInterface toService(IBinder service) {
                return asBillingService(service);
            }

            protected IMarketBillingService asBillingService(IBinder service) {
                return IMarketBillingService.Stub.asInterface(service);
            }
        };

        serviceTaskExecutor = new BindableServiceTaskExecutor<IMarketBillingService>(
                serviceBinder);

        // The name gv2Storage selects this service's store; other code using a different name
        // would see separate data.
        storage = new AndroidCryptedSkuStorage(this, "gv2Storage");

        // Queued in onCreate, so the support check is the first task on the executor, ahead of any
        // task a start intent adds.
        serviceTaskExecutor.addTask(new CheckBillingV1SupportedTask(getPackageName()));
    }

    public BillingV2Service() {
        System.out.println("BillingV2Service.BillingV2Service() ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients reach this service only through start
        // intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("BillingV2Service.onStart() " + getPackageName());
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("BillingV2Service.onStartCommand() " + getPackageName());
        handleCommand(intent);
        // START_STICKY lets the system restart the service after it is killed, and such a restart
        // can deliver a null intent, which handleCommand returns on without doing anything.
        return START_STICKY;
    }

    private void handleCommand(final Intent intent) {
        if (intent == null) {
            return;
        }
        // Any exception from reading extras or building a task is printed and swallowed, so one
        // malformed intent cannot stop the service.
        try {
            String action = intent.getAction();
            System.out.println("BillingV2Service.handleCommand() action: " + action);

            // Confirmation reads NOTIFICATION_ID as a string array, while purchase information
            // below reads the same key as a single string.
            if (ACTION_CONFIRM_NOTIFICATION.equals(action)) {
                serviceTaskExecutor.addTask(new ConfirmNotificationsTask(getPackageName(),
                        intent.getStringArrayExtra(NOTIFICATION_ID)));

            } else if (ACTION_BUY_ITEM_REQUEST.equals(action)) {
                String sku = intent.getStringExtra(SKU_ID);
                // When the extra is absent, the item is treated as consumable, because the default
                // is true.
                boolean consumable = intent.getBooleanExtra(IS_SKU_CONSUMABLE, true);
                final RequestPurchaseTask requestPurchaseTask =
                        new RequestPurchaseTask(getPackageName(),
                                PayloadGenerator.getInstance(this), sku, consumable);

                serviceTaskExecutor.addTask(requestPurchaseTask, new ServiceTaskExecutor.ITaskCompletedListener() {
                    @Override
                    public void taskDone(ServiceTask task) {
                        PendingIntent pendingIntent = requestPurchaseTask.getPendingIntent();
                        if (!task.isFailed() && pendingIntent == null) {
                        }
                    }
                });

            } else if (ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
                serviceTaskExecutor.addTask(new GetPurchaseInformationTask(getPackageName(),
                        intent.getStringExtra(NOTIFICATION_ID)));

            } else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
                String signedData = intent.getStringExtra(INAPP_SIGNED_DATA);
                String signature = intent.getStringExtra(INAPP_SIGNATURE);

                final VerifyPurchaseTask verifyPurchaseTask =
                        new VerifyPurchaseTask(signedData, signature);
                serviceTaskExecutor.addTask(verifyPurchaseTask, new ServiceTaskExecutor.ITaskCompletedListener() {
                    @Override
                    public void taskDone(ServiceTask task) {
                        // A confirmation is queued only when verification succeeded and produced
                        // at least one notification id. The new task goes onto the same executor
                        // from inside the completion callback.
                        if (!task.isFailed() && !LangHelper.isEmpty(verifyPurchaseTask.getNotifyList())) {
                            serviceTaskExecutor.addTask(new ConfirmNotificationsTask(getPackageName(),
                                    verifyPurchaseTask.getNotifyList()));
                        }
                    }
                });

            } else if (ACTION_RESPONSE_CODE.equals(action)) {
                // A missing request id reads as -1. A missing response code falls back to the
                // ordinal of RESULT_ERROR, so an absent extra is reported as an error rather than
                // success. The branch only logs these values.
                long requestId = intent.getLongExtra(INAPP_REQUEST_ID, -1);
                int responseCodeIndex = intent.getIntExtra(INAPP_RESPONSE_CODE,
                        AbstractV2ServiceTask.ResponseCode.RESULT_ERROR.ordinal());

                if (BillingV2Service.DEBUG) {
                    System.out.println("BillingV2Service.handleCommand() ACTION_RESPONSE_CODE " +
                            requestId + " " + responseCodeIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is static, so the observer is shared by every instance and is replaced on each
     * call. It can be set before the service is created.
     */
    public static void setObserver(IBillingObserver newObserver) {
        System.out.println("BillingV2Service.setObserver() ");
        observer = newObserver;
    }

    @Override
    public void onDestroy() {
        System.out.println("BillingV2Service.onDestroy() " + getPackageName());
        super.onDestroy();
    }

    //======================================================================
    // Static public methods / public interface
    //======================================================================

    static public void buyItem(Context context, String itemId, boolean consumable) {
        // The action string and the SKU_ID and IS_SKU_CONSUMABLE keys passed here are the same
        // constants the buy branch of handleCommand checks and reads.
        BillingReceiver.startService(context, ACTION_BUY_ITEM_REQUEST, SKU_ID, itemId,
                IS_SKU_CONSUMABLE, consumable);
    }
}
