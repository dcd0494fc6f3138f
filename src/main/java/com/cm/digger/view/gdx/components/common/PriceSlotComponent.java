/*
 * Shows one gold price offer, taking the coin amount from a GoldPriceInfo model, with a buy
 * button. Buy clicks go to a listener that the owning popup supplies. updateView refreshes the
 * text from the current model. btnBuyClick passes this component itself to the listener, so the
 * receiver can read the model it holds. The buy button is the only focusable control, and it takes
 * all of its neighbours from this component's own focus dispatcher.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.model.info.GoldPriceInfo;
import com.cm.digger.view.gdx.components.ButtonExFocusing;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public class PriceSlotComponent extends ModelAwareComponent<GoldPriceInfo>{
		
    @Autowired("ui-game-gold-popup>pricePlace")
    public Image pricePlace;
	
	@GdxLabel(skin = "digger", style = "digger-icons-30")
	public Label priceText;
	
	
	@Autowired("ui-game-gold-popup>addGoldIcon")
	public Image addGoldIcon;
	
	@Click
	@GdxButton(skin = "digger", style = "buyGoldPopup")
    public ButtonExFocusing btnBuy;
	
	
	
    @Override
    public void updateView() {
        super.updateView();
        GoldPriceInfo model = getModel();
        // Displays the model's coins value; the id used for purchasing is not shown.
        priceText.setText(String.valueOf(model.coins));
    }
    
    /**
     * btnBuyClick uses this without a check, so the owner must set it before the button can be
     * clicked.
     */
    private ComponentClickListener<PriceSlotComponent> componentListener;
    
    public void setBuyGoldComponentClickListener(ComponentClickListener<PriceSlotComponent> listener){
    	componentListener = listener;
    }
    
    /**
     * The coordinates are fixed at zero; the receiver identifies the slot only through the
     * component argument.
     */
    public void btnBuyClick() {
    	componentListener.componentClick(this, 0, 0);
    	
    }
    
    @Override
    public void createFocusTransferSystem() {
    	// Neighbours come from this component's dispatcher, so leaving the button moves focus to
    	// whatever is configured around the whole slot.
    	btnBuy.initFocusDispatcher((byte) 1, this,
                focusDispatcher.getLeftControl(),
                focusDispatcher.getRightControl(),
                focusDispatcher.getUpControl(),
                focusDispatcher.getDownControl(),
                focusDispatcher.getReplacementControl());
    }
    
    @Override
    public FocusableControl getDefaultFocusableControl(boolean force) {
        return btnBuy;
    }
}
