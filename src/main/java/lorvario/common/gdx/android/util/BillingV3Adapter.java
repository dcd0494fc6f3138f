/*
 * Fixes the billing type for the shared adapter and builds it from an Activity. It passes every
 * activity result straight to the billing object's handleActivityResult, the only listener hook it
 * overrides.
 */
package lorvario.common.gdx.android.util;

import android.app.Activity;
import android.content.Intent;

import com.cm.billing.impl.GoogleBillingV3;

import lorvario.common.gdx.api.impl.PaymentApiImpl;

public class BillingV3Adapter extends AbstractBillingAdapter<GoogleBillingV3> {

    public BillingV3Adapter(Activity context, PaymentApiImpl androidPaymentApi) {
        super(new GoogleBillingV3(context), androidPaymentApi);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billing.handleActivityResult(requestCode, resultCode, data);
    }
}
