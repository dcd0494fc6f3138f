/*
 * Debug screen of player cheats. A slider sets the coin total, and two check boxes toggle the
 * daily bonus and one-time offer cheats stored in the preference-backed debug settings. Buttons
 * set the collection level or add a collection item, and others send awards, collections and two
 * locations to the Facebook API's share call. Each @Click field has a handler with the field's
 * name plus Click, and init must run before the OK handler because it builds the slider.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.player.Player;
import com.cm.digger.view.gdx.DiggerViewDebugSettings;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxCheckBox;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.context.impl.annotations.Autowired;

public class PlayerInfoTestScreen extends AbstractScreen {
	
	@Autowired
	public ApiHolder apiHolder;
	
	@Autowired
	public GdxFactory gdxFactory;
	
	@Autowired
	public PreferencesApi preferencesApi;
	
	@GdxLabel
	public Label goldLabel;
	
	@Click
	@GdxButton(text = "OK")
	public Button okButton;
	
	/**
	 * Not injected; init builds it from the player's current coin count.
	 */
	public Slider goldSlider;
	
	@Preferences
	public DiggerViewDebugSettings diggerViewDebugSettings;
	
	@Click
	@GdxCheckBox(text = "Daily Bonus Cheat", skin = "digger", style = "default")
	public CheckBox dailyBonusCheckBox;
	
	@Click
	@GdxCheckBox(text = "One Time Offer Cheat", skin = "digger", style = "default")
	public CheckBox oneTimeOfferCheckBox;
	
	@Click
	@GdxButton(text = "Reset collection")
	public Button resetCollectionButton;
	@Click
	@GdxButton(text = "Get Bronze collection")
	public Button bronzeCollectionButton;
	@Click
	@GdxButton(text = "Get Silver collection")
	public Button silverCollectionButton;
	@Click
	@GdxButton(text = "Get Gold collection")
	public Button goldCollectionButton;
	@Click
	@GdxButton(text = "+1 collection item")
	public Button addCollectionItemButton;
	@Click
	@GdxButton(text = "FB Share award")
	public Button shareAwardButton;
	@Click
	@GdxButton(text = "FB Share collection")
	public Button shareCollectionButton;
	@Click
	@GdxButton(text = "FB Share location")
	public Button shareLocationButton;
	
	@Override
	public void init() {
		super.init();
		
		goldSlider = createValueSlider(apiHolder.getPlayerApi().getPlayer().coins.getValue().intValue(), 1000000, goldLabel);
		
		okButton.size(120, 60);
		
		// The check boxes start from the stored settings, so they show the values last saved.
		dailyBonusCheckBox.setChecked(diggerViewDebugSettings.dailyBonusCheatEnabled);
		oneTimeOfferCheckBox.setChecked(diggerViewDebugSettings.oneTimeOfferCheatEnabled);
	}
	
	/**
	 * The maximum is raised to the current value when that is larger, so the slider can always
	 * show it. With 1,500,000 coins the range is 0 to 1,500,000; with 200 coins it is 0 to
	 * 1,000,000. The step of 1 keeps the value whole.
	 */
	private Slider createValueSlider(int value, int maxValue, final Label label) {
		maxValue = Math.max(value, maxValue);
		Slider slider = new Slider(0, maxValue, 1, gdxFactory.getDefaultSkin());
		slider.setValue(value);
		
		Slider.ValueChangedListener l = new Slider.ValueChangedListener() {
			@Override
			public void changed(Slider slider, float value) {
				label.setText(String.valueOf((int) slider.getValue()));
			}
		};
		
		// The label is filled once here because the listener only runs on later changes.
		label.setText(String.valueOf((int) slider.getValue()));
		
		slider.setValueChangedListener(l);
		
		return slider;
	}
	
	public void okButtonClick() {
		Player player = apiHolder.getPlayerApi().getPlayer();
		// Coins change by the gap between the slider and the current total: slider 800 against
		// 1,000 coins adds -200, leaving 800.
		apiHolder.getPlayerApi().addCoins((int) goldSlider.getValue() - player.coins.getValue().intValue());
	}
	
	public void dailyBonusCheckBoxClick() {
		// Each toggle is copied into the settings and written through the preferences API right
		// away.
		diggerViewDebugSettings.dailyBonusCheatEnabled = dailyBonusCheckBox.isChecked();
		preferencesApi.saveEntity(diggerViewDebugSettings);
	}
	
	public void oneTimeOfferCheckBoxClick() {
		diggerViewDebugSettings.oneTimeOfferCheatEnabled = oneTimeOfferCheckBox.isChecked();
		preferencesApi.saveEntity(diggerViewDebugSettings);
	}
	
	public void resetCollectionButtonClick() {
		// Level 0 resets the collection; the bronze, silver and gold buttons pass 1, 2 and 3.
		apiHolder.getCollectionApi().cheatSetCollectionLevel(0);
	}
	
	public void bronzeCollectionButtonClick() {
		apiHolder.getCollectionApi().cheatSetCollectionLevel(1);
	}

	public void silverCollectionButtonClick() {
		apiHolder.getCollectionApi().cheatSetCollectionLevel(2);
	}

	public void goldCollectionButtonClick() {
		apiHolder.getCollectionApi().cheatSetCollectionLevel(3);
	}
	
	public void addCollectionItemButtonClick() {
		apiHolder.getCollectionApi().cheatAddCollectionItem();
	}
	
	public void shareAwardButtonClick() {
		// Makes one share call per award returned by the award API.
		for (Award award : apiHolder.getAwardApi().getAwards()) {
			apiHolder.getDiggerFacebookApi().share(award);
		}
	}
	
	public void shareCollectionButtonClick() {
		// Makes one share call per collection.
		for (Collection collection: apiHolder.getCollectionApi().getCollections()) {
			apiHolder.getDiggerFacebookApi().share(collection);
		}
	}
	
	public void shareLocationButtonClick() {
		// Shares the locations the level API returns for 1 and 2, in that order.
		apiHolder.getDiggerFacebookApi().share(apiHolder.getLevelApi().getLocation(1));
		apiHolder.getDiggerFacebookApi().share(apiHolder.getLevelApi().getLocation(2));
	}
	
}
