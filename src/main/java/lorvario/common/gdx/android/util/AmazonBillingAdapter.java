/*
 * Fixes the billing type for the shared adapter and builds the billing object from an Android
 * Context; everything else is inherited.
 */
package lorvario.common.gdx.android.util;

import android.content.Context;

import com.cm.billing.impl.AmazonBilling;

import lorvario.common.gdx.api.impl.PaymentApiImpl;

public class AmazonBillingAdapter extends AbstractBillingAdapter<AmazonBilling> {

    public AmazonBillingAdapter(Context context, PaymentApiImpl androidPaymentApi) {
        super(new AmazonBilling(context), androidPaymentApi);
    }
}
