/*
 * Bridges the payment API's events and a billing implementation in both directions. Request events
 * from the API become calls on the billing object, and billing observer callbacks become events
 * fired back on the API. The constructor registers this object as the API's event consumer and as
 * the billing observer. onDestroy disposes the billing object and unregisters, through the
 * activity listener adapter's hook.
 */
package lorvario.common.gdx.android.util;

import com.cm.billing.IBillingObserver;
import com.cm.billing.PurchaseState;
import com.cm.billing.impl.AndroidAbstractBillingImpl;

import java.util.List;

import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.api.SkuDetails;
import lorvario.common.gdx.api.impl.PaymentApiImpl;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;

public class AbstractBillingAdapter<T extends AndroidAbstractBillingImpl> extends GdxContextGameActivity.Listener.Adapter
    implements IBillingObserver, IEventConsumer {

    /**
     * Arg 0 of an info request is a list of item ids, turned into an array. For a purchase, any
     * second argument other than Boolean.FALSE, null included, marks a subscription. A
     * persistent-item check is answered at once with EVENT_HAS_PERSISTENT_ITEM, carrying the item
     * and the result. Other events are ignored.
     */
    @Override
    public void consumeEvent(IEvent event) {
        if (event.is(PaymentApi.EVENT_REQUEST_PURCHASE_INFO)) {
            List<String> arg = (List<String>) event.getArg(0);
            String[] array = new String[arg.size()];
            array = arg.toArray(array);
            billing.getInfo(array);
            return;
        }
        if (event.is(PaymentApi.EVENT_REQUEST_PURCHASE)) {
            String item = (String) event.getArg(0);
            Object isSubscriptionArg = event.getArg(1);
            boolean isSubscription = Boolean.FALSE.equals(isSubscriptionArg) ? false : true;
            billing.buyItem(item, isSubscription);
            return;
        }
        if (event.is(PaymentApi.EVENT_CHECK_PERSISTENT_ITEM)) {
            String item = (String)event.getArg(String.class, 0);
            androidPaymentApi.fireEvent(PaymentApi.EVENT_HAS_PERSISTENT_ITEM, item, 
                Boolean.valueOf(billing.hasPersistenItem(item)));
        }
    }

    protected final T billing;
    private final PaymentApiImpl androidPaymentApi;

    public AbstractBillingAdapter(T billing, PaymentApiImpl androidPaymentApi) {
        this.billing = billing;
        this.androidPaymentApi = androidPaymentApi;
        this.androidPaymentApi.addEventConsumer(this);
        billing.setObserver(this);       
    }

    public T getBilling() {
        return billing;
    }

    @Override
    public void onDestroy() {
        billing.dispose();
        androidPaymentApi.removeEventConsumer(this);
    }

    /**
     * Only PURCHASED and CANCELED produce events; any other state is dropped.
     */
    @Override
    public void onPurchaseStateChanged(String itemId, PurchaseState purchaseState) {
        switch (purchaseState) {
        case PURCHASED:
            androidPaymentApi.fireEvent(PaymentApi.EVENT_STATUS_PURCHASED, itemId);
            break;
        case CANCELED:
            androidPaymentApi.fireEvent(PaymentApi.EVENT_STATUS_CANCELLED, itemId);
        }
    }

    @Override
    public void onInfoProvided(List<SkuDetails> skuDetails) {
        androidPaymentApi.fireEvent(PaymentApi.EVENT_INFO_FEEDBACK, skuDetails);
    }

    /**
     * The message is compared with the exact literal. Only that text marks billing unsupported on
     * the API before its dedicated event fires; any other message becomes a generic error event.
     */
    @Override
    public void onError(String errorMessage) {
        if ("Billing is not supported.".equals(errorMessage)) {
            androidPaymentApi.setBillingSupported(false);
            androidPaymentApi.fireEvent(PaymentApi.EVENT_ERROR_BILLING_IS_NOT_SUPPORTED, errorMessage);
        } else {
            androidPaymentApi.fireEvent(PaymentApi.EVENT_ERROR_OCCURED, errorMessage);
        }
    }

}
