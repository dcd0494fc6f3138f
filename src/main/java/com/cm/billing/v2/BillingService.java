package com.cm.billing.v2;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.cm.billing.security.payload.PayloadGenerator;
import com.cm.billing.service.engine.AndroidServiceBinder;
import com.cm.billing.service.engine.BindableServiceTaskExecutor;
import com.cm.billing.service.engine.ServiceTask;
import com.cm.billing.service.engine.ServiceTaskExecutor.ITaskCompletedListener;
import com.cm.billing.v2.task.CheckBillingV1SupportedTask;
import com.cm.billing.v2.task.RequestPurchaseTask;
import com.cm.billing.v2.task.RestoreTransactionsTask;

/**
 * Play billing v1/v2 requests of the deprecated {@link BillingInterface}. Each request runs as a
 * task on an executor bound to the market billing service, and its answer goes to the observer
 * registered with {@link ResponseHandler}. The methods return true once the request is queued.
 */
public class BillingService {

    public static class RequestPurchase {
        public final String productId;

        RequestPurchase(String productId) {
            this.productId = productId;
        }
    }

    public static class RestoreTransactions {
    }

    private Context context;
    private BindableServiceTaskExecutor<IMarketBillingService> executor;

    public void setContext(Context context) {
        this.context = context;
        Intent bindIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        executor = new BindableServiceTaskExecutor<IMarketBillingService>(new AndroidServiceBinder<IMarketBillingService>(
                context, bindIntent) {
            @Override
            protected IMarketBillingService toService(IBinder binder) {
                return IMarketBillingService.Stub.asInterface(binder);
            }
        });
    }

    public boolean checkBillingSupported() {
        executor.addTask(new CheckBillingV1SupportedTask(context.getPackageName()), new ITaskCompletedListener() {
            @Override
            public void taskDone(ServiceTask task) {
                ResponseHandler.checkBillingSupportedResponse(!task.isFailed());
            }
        });
        return true;
    }

    /**
     * The task makes its own developer payload, so developerPayload is not used.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        final RequestPurchase request = new RequestPurchase(productId);
        final RequestPurchaseTask purchaseTask = new RequestPurchaseTask(context.getPackageName(),
                PayloadGenerator.getInstance(context), productId, true);
        executor.addTask(purchaseTask, new ITaskCompletedListener() {
            @Override
            public void taskDone(ServiceTask task) {
                if (!task.isFailed()) {
                    ResponseHandler.buyPageIntentResponse(purchaseTask.getPendingIntent(), new Intent());
                }
                ResponseHandler.responseCodeReceived(request, code(task));
            }
        });
        return true;
    }

    public boolean restoreTransactions() {
        executor.addTask(new RestoreTransactionsTask(context.getPackageName()), new ITaskCompletedListener() {
            @Override
            public void taskDone(ServiceTask task) {
                ResponseHandler.responseCodeReceived(new RestoreTransactions(), code(task));
            }
        });
        return true;
    }

    public void unbind() {
        executor.dispose();
    }

    private static Consts.ResponseCode code(ServiceTask task) {
        return task.isFailed() ? Consts.ResponseCode.RESULT_ERROR : Consts.ResponseCode.RESULT_OK;
    }
}
