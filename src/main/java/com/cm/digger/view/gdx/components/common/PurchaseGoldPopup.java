/*
 * Gold purchase popup that builds a table of price slots from the GoldPriceInfo list in RootInfo.
 * It wires each slot's buy click to a payment request, and its grab-it button opens
 * SponsorPayPopup with the loaded sponsor offers. Offers load on the injected executor through
 * modelCall, once at init and again on every refresh-offers event. Buying an item and closing the
 * sponsor popup both hide this popup. Focus moves sideways between the price table and the grab-it
 * button.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.model.info.GoldPriceInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.view.gdx.components.ButtonExFocusing;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.OfferRequestApi;
import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.api.SponsorPayApi;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;
import lorvario.util.lang.event.IEvent;

public class PurchaseGoldPopup extends AbstractComponent {

	@Autowired("ui-game-gold-popup>sponsorPayWindow")
    public Image background;
    
    @GdxLabel(skin = "digger", style = "digger-icons-30", text = "Offers")
    public Label offerTitle;
    
    @GdxLabel(skin = "digger", style = "digger-icons-24", text = "Earn some extra")
    public Label offerText1;
    
    @GdxLabel(skin = "digger", style = "digger-icons-24", text = "gold for FREE!")
    public Label offerText2;
    
    @Autowired("ui-game-gold-popup>offerPlace")
    public Image offerPlace;
    
    @Autowired("ui-game-gold-popup>greedyDigger")
    public Image greedyDigger;
    
    @Autowired
    public ScheduledExecutorService executor;
    
    @Click
    @GdxButton(skin = "digger", style = "grabItButton")
    public ButtonExFocusing buttonGrabIt;
    
    @Autowired
    public SponsorPayPopup sponsorPayPopup;
    
    @Autowired
    public InfoApi infoApi;
    
    @Autowired
    public OfferRequestApi offerRequestApi;
    
    @Autowired
    @Consume
    public SponsorPayApi sponsorPayApi;
	
	/**
	 * Creates one PriceSlotComponent per GoldPriceInfo in the list given to buildTable.
	 */
	@ModelTable(componentModelType = GoldPriceInfo.class, componentType = PriceSlotComponent.class, pad = 4, rows = 5)
    @Autowired
    public ModelAwareComponentTable<List<GoldPriceInfo>, PriceSlotComponent, GoldPriceInfo> priceSlotComponents;

    /**
     * Registers an offer request and passes its result to loadSponsorOffers. Running it through
     * the executor keeps this network-facing work off the caller's thread.
     */
    final Runnable modelCall = new Runnable() {
        @Override
        public void run() {
            sponsorPayApi.loadSponsorOffers(offerRequestApi.register());
        }
    };
    
    @Autowired
    public PaymentApi paymentApi;
    
    @Override
    public void init() {
    	super.init();
    	// buildTable has to come first, because the loop below iterates over the components it
    	// creates.
    	priceSlotComponents.buildTable(infoApi.getInfo(RootInfo.class).goldPrices);
    	for (final PriceSlotComponent slotComponent : priceSlotComponents.getComponents()){
			// Each listener takes the item id from the clicked component's model. Example:
			// clicking a slot whose model id is X requests a purchase of X.
			ComponentClickListener<PriceSlotComponent> listener = new ComponentClickListener<PriceSlotComponent>() { 
        		@Override
		        public void componentClick(PriceSlotComponent buyComponent, float x, float y) { 
        			purchaseItem(buyComponent.getModel().id);
		        }
        	};
        	slotComponent.setBuyGoldComponentClickListener(listener);
    	}
    	
    	// Closing the sponsor popup closes this purchase popup as well.
    	sponsorPayPopup.setOnCloseClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                hidePopup();
            }
        });
    	// A zero delay runs the load as soon as an executor thread is free, so offers are not yet
    	// available when init returns.
    	executor.schedule(modelCall, 0, TimeUnit.MILLISECONDS);
    }
    
    public void buttonGrabItClick() {
    	// Links whatever offers sponsorPayApi holds at click time, which may predate a load still
    	// in progress.
    	sponsorPayPopup.link(sponsorPayApi.getSponsorPayOffers());
    	showPopup(sponsorPayPopup);
    }
    
    private void purchaseItem(String itemId) {
        // The popup hides right after the request, without waiting for any purchase result.
        paymentApi.requestPurchase(itemId);
        hidePopup();
    }

    @Override
    public void consumeEvent(IEvent event) {
        // The superclass handles the event first; a refresh event then reloads offers through the
        // same runnable used at init.
        super.consumeEvent(event);
        if (event.is(SponsorPayApi.EVENT_REFRESH_SP_OFFERS)) {
            executor.schedule(modelCall, 0, TimeUnit.MILLISECONDS);
        }
    }
    
    @Override
    public FocusableControl getDefaultFocusableControl(boolean force) {
        // Takes focus only when forced; returning null otherwise leaves the choice to the caller.
        return force ? buttonGrabIt : null;
    }
    
    @Override
    public void createFocusTransferSystem() {
    	// Pressing right from the table reaches the button, and pressing left from the button
    	// returns to the table.
    	priceSlotComponents.initFocusDispatcher((byte) 4, this,
    			null, buttonGrabIt, null, null, null);
    	buttonGrabIt.initFocusDispatcher((byte) 1, this,
    			priceSlotComponents, null, null, null, null);
    }
}
