/*
 * A details panel for the selected upgrade, showing its title and slot icon by type, a level
 * progress bar, a level line, two description lines and a buy button. updateView switches between
 * two layouts. At maximum level it shows the current level, a fixed message and a hidden buy
 * button. Otherwise it shows the next level, that level's improvement and its price. Pressing buy
 * calls UpgradeApi.increaseLevel on the linked model. A purchase event from either API re-links
 * the panel to a freshly fetched upgrade of the same type. The buy and coming-soon buttons share
 * the panel's outer focus neighbours and point at each other.
 */
package com.cm.digger.view.gdx.components.upgrade;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.onetimeoffer.OneTimeOfferApi;
import com.cm.digger.api.upgrade.UpgradeApi;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.upgrade.UpgradeType;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.cm.digger.view.gdx.components.common.UnlockButton;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import java.util.Locale;

import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.event.IEvent;

public class UpgradeItemDetailsComponent extends ModelAwareComponent<Upgrade> {

	@Autowired
	public ApiHolder apiHolder;

	@Autowired
	public UpgradeLevelProgressComponent upgradeLevelProgressComponent;

	@GdxButton(skin = "digger", style = "buyUpgradeButton")
	public UnlockButton buyUpgradeButton;

	@GdxButton(skin = "digger", style = "comingSoonUpgradeButton")
	public ButtonExFocusing comingSoonButton;

	/**
	 * updateView overwrites the texts of text1, text2 and textLevel.
	 */
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Increases \"monster eater\"")
	public Label text1;
	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "mode duration by [x]%")
	public Label text2;
	@GdxLabel(skin = "digger", style = "digger-icons-30", text = "Level 1")
	public Label textLevel;

	@Autowired
	public Image title;

	@Autowired("ui-game-upgrades>upgradeSlot")
	public Image slotBg;

	@Autowired("ui-game-upgrades>icon-appetite")
	public Image slotIcon;

	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
	public NinePatchImage ninePathBg;

	@Override
	public void init() {
		super.init();
		apiHolder.getOneTimeOfferApi().addEventConsumer(this);
		apiHolder.getUpgradeApi().addEventConsumer(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		apiHolder.getOneTimeOfferApi().removeEventConsumer(this);
		apiHolder.getUpgradeApi().removeEventConsumer(this);
	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		if (event.is(OneTimeOfferApi.EVENT_UPGRADE_BOUGHT)
				|| event.is(UpgradeApi.EVENT_UPGRADE_BOUGHT)) {
			link(apiHolder.getUpgradeApi().getUpgrade(
					getModel().upgradeInfo.type));
		}
	}

	@Override
	public void updateView() {
		super.updateView();
		// Both image names come from the lowercased type, for example
		// "ui-game-upgrades>text-speed" and "ui-game-upgrades>icon-speed".
		Upgrade model = getModel();
		String titleName = "ui-game-upgrades>text-"
				+ model.upgradeInfo.type.toString()
						.toLowerCase(Locale.ENGLISH);
		title.setRegion(gdxFactory.getTextureRegion(titleName));

		String iconName = "ui-game-upgrades>icon-"
				+ model.upgradeInfo.type.toString()
						.toLowerCase(Locale.ENGLISH);
		slotIcon.setRegion(gdxFactory.getTextureRegion(iconName));

		upgradeLevelProgressComponent.link(model);

		// At maximum level the number shown is the current level. Otherwise it is the level that
		// buying would reach: level 2 shows "Level 3".
		if (apiHolder.getUpgradeApi().isMaxLevel(model)) {
			textLevel.setText(String.format("Level %d", model.level));
			text1.setText("You've reached maximum");
			text2.setText("upgrade level!");
			buyUpgradeButton.visible = false;
			// The button is hidden but still re-linked, with -1 in place of a price.
			buyUpgradeButton.link(-1, unlockCallback);

		} else {
			textLevel.setText(String.format("Level %d", model.level + 1));
			text1.setText(getFirstDescription());
			text2.setText(getSecondDescription());
			buyUpgradeButton.visible = true;
			// The price shown is the one the API gives for the next level of this model.
			buyUpgradeButton.link(
					apiHolder.getUpgradeApi().getNextLevelPrice(model),
					unlockCallback);
		}
	}

	/**
	 * The first and second descriptions are two halves of one sentence split across text1 and
	 * text2. For example, SPEED with a 0.15 improvement reads "Increases Digger's" / "speed by
	 * 15%". Any type not listed gets an empty line.
	 */
	private String getFirstDescription() {

		String description;
		switch (getModel().upgradeInfo.type) {
		case EXTRALIFE:
			description = "Adds an extra life";
			break;

		case GUN:
			description = "Decreases Digger's gun";
			break;

		case APPETITE:
			description = "Increases \"monster eater\"";
			break;

		case SPEED:
			description = "Increases Digger's";
			break;

		case WITS:
			// The power-up count is the WITS level read from the API plus one. At level 2 it reads
			// "Adds 3 random power-ups" / "to each level".
			description = String.format("Adds %d random power-ups",
					apiHolder.getUpgradeApi()
							.getUpgrade(UpgradeType.WITS).level + 1);
			break;

		case LUCK:
			description = "Increases chances of";
			break;

		default:
			description = "";
			break;
		}

		return description;
	}

	private String getSecondDescription() {

		String description;
		switch (getModel().upgradeInfo.type) {
		case EXTRALIFE:
			// An extra life has no second half, so text2 is blank.
			description = "";
			break;

		case GUN:
			description = String.format("reload time by %d%%",
					getImprovementPercent());
			break;

		case APPETITE:
			description = String.format("mode duration by %d%%",
					getImprovementPercent());
			break;

		case SPEED:
			description = String.format("speed by %d%%",
					getImprovementPercent());
			break;

		case WITS:
			description = "to each level";
			break;

		case LUCK:
			description = "finding an artifact";
			break;

		default:
			description = "";
			break;
		}

		return description;
	}

	/**
	 * The API's fraction is scaled to a percent and truncated by the int cast, so 0.257 becomes
	 * 25.
	 */
	private int getImprovementPercent() {
		return (int) (apiHolder.getUpgradeApi().getNextLevelImpovenent(
				getModel()) * 100f);
	}

	/**
	 * Each button gets the panel's left, right, up and down neighbours plus the other button as
	 * its last argument. This links the two buttons together.
	 */
	@Override
	public void createFocusTransferSystem() {
		buyUpgradeButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT,
				this, this.focusDispatcher.getLeftControl(),
				this.focusDispatcher.getRightControl(),
				this.focusDispatcher.getUpControl(),
				this.focusDispatcher.getDownControl(), comingSoonButton);
		comingSoonButton.initFocusDispatcher(AbstractScreen.ANGLE_TOP_LEFT,
				this, this.focusDispatcher.getLeftControl(),
				this.focusDispatcher.getRightControl(),
				this.focusDispatcher.getUpControl(),
				this.focusDispatcher.getDownControl(), buyUpgradeButton);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean partial) {
		// Focus entering the panel lands on the buy button, even while that button is hidden at
		// maximum level.
		return buyUpgradeButton;
	}

	/**
	 * getModel is read when the button fires, so the click acts on whatever upgrade is linked at
	 * that moment.
	 */
	private Runnable unlockCallback = new Runnable() {
		@Override
		public void run() {
			apiHolder.getUpgradeApi().increaseLevel(getModel());
		}
	};

}
