/*
 * Main game activity. It keeps the screen on and, once the game context is initialized, subscribes
 * itself to payment, offer-request and Facebook events and attaches a billing adapter.
 * consumeEvent turns those events into toasts. A purchased SKU is looked up among the gold prices
 * to show its coin count, an accrual sum is parsed and shown when positive, and a share award
 * shows a fixed message.
 */
package com.cm.digger;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.facebook.DiggerFacebookApi;
import com.cm.digger.model.info.GoldPriceInfo;
import com.cm.digger.model.info.RootInfo;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameListener;
import lorvario.common.gdx.android.util.BillingV3Adapter;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.OfferRequestApi;
import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.api.impl.PaymentApiImpl;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;

public class DiggerActivity extends GdxMogaContextGameActivity implements IEventConsumer {
    /**
     * Assigned in the context-initialized callback and read by consumeEvent for purchase events;
     * null before that callback runs.
     */
    private InfoApi infoApi;
    private OfferRequestApi offerRequestApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A one-shot listener: it unsubscribes itself inside the callback, so the subscriptions
        // and the billing adapter are set up only once.
        game.addListener( new GdxContextGameListener.Adapter() {
            @Override
            public void gdxGameContextInitialized(GdxContextGame game) {
                PaymentApiImpl paymentApi = game.getBean(PaymentApiImpl.class);
                paymentApi.addEventConsumer(DiggerActivity.this);
                
                offerRequestApi = game.getBean(OfferRequestApi.class);
                offerRequestApi.addEventConsumer(DiggerActivity.this);
                
                ApiHolder api = game.getBean(ApiHolder.class);
                api.getDiggerFacebookApi().addEventConsumer(DiggerActivity.this);
                infoApi = api.context.getBean(InfoApi.class);
                
                game.removeListener(this);

                // The billing adapter is built from the same paymentApi instance this activity has
                // just subscribed to.
                listeners().add( new BillingV3Adapter(DiggerActivity.this, paymentApi) );
            }
        });
    }

    @Override
    public void consumeEvent(IEvent event) {
        if (event.is(PaymentApi.EVENT_STATUS_PURCHASED)) {
            String sku = (String) event.getArg(0);
            RootInfo rootInfo = infoApi.getInfo(RootInfo.class);
            // Finds the gold price entry whose id matches the SKU; when none matches, no toast is
            // shown.
            GoldPriceInfo goldPriceInfo = AbstractIdEntity.findEntity( rootInfo.goldPrices, sku );
            
            if (goldPriceInfo != null) {
                showReceivedCoins(goldPriceInfo.coins);
            }
        }
        else if (event.is(OfferRequestApi.EVENT_ACCRUALS_RECEIVED)) {
            String sum = (String) event.getArg(0);
            // The event carries the sum as a string; for example, "12.7" becomes 12.7 and is shown
            // as 12 coins because the int cast truncates. Zero or negative totals show nothing.
            float total = Float.valueOf( sum );
            if (total > 0) {
                showReceivedCoins((int) total);
            }           
        }
        else if (event.is(DiggerFacebookApi.EVENT_FACEBOOK_SHARE_AWARDS)) {
            showToast("Your story has been posted");
        } 
    }

    private void showReceivedCoins(int coins) {
        showToast("You have received " + String.valueOf( coins) + " coins");
    }

    /**
     * Toasts are posted through runOnUiThread, so consumeEvent can be called from any thread.
     */
    private void showToast( final String message) {
        runOnUiThread(new Runnable() {
           @Override
           public void run() {            
               Toast.makeText(DiggerActivity.this, message, Toast.LENGTH_LONG).show();
           }
        });
    }
}
