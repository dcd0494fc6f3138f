/*
 * Holds string constants for the view: the skin name, button style names, and label style names
 * grouped by screen. Many label constants share one value, so several screens use the same style,
 * and changing one value changes only that constant. The FONT_ group then names those styles by
 * size and colour.
 */
package com.cm.digger.view.gdx;

public class DiggerView {
	
	public static final String
		SKIN = "digger";
	public static final String
		TEXT_BUTTON = "textButton",
		BUTTON_BUY_UPGRADE = "buyUpgradeButton",
		BUTTON_UPGRADE_COMING_SOON = "comingSoonUpgradeButton",
		BUTTON_UNLOCK = "unlockPopup";
	
	public static final String
		LABEL = "default",
		LABEL_BUTTON = "button",
		LABEL_BUTTON_TEXT = "digger-icons-30",
		// awards
		LABEL_AWARDS_24 = "digger-icons-24",
		LABEL_AWARDS_30 = "digger-icons-30",
		LABEL_POWER_UPS_24 = "digger-icons-24",
		// chapter select
		LABEL_CHAPTER_SELECT_20 = "digger-20-white-4f4505",
		LABEL_CHAPTER_SELECT_24 = "digger-icons-24",
		LABEL_CHAPTER_SELECT_30 = "digger-icons-30",
		LABEL_CHAPTER_SELECT_24_RED = "digger-24-red-white",
		LABEL_POWER_UPS_24_RED = "digger-24-red-white",
		// title
		LABEL_TITLE = "digger-icons-30",
		// offer
		LABEL_OFFER_30 = "digger-36-white-4f4505",
		LABEL_OFFER_24 = "digger-icons-24",
		// collections
		LABEL_COLLECTIONS_20 = "digger-20-white-4f4505",
		// hud
		LABEL_HUD = "digger-32-white-533829",
		LABEL_PRICE = "digger-32-white-533829",
		// upgrade
		LABEL_UPGRADE_20 = "digger-20-white-4f4505",
		LABEL_UPGRADE_24 = "digger-icons-24",
		LABEL_UPGRADE_30 = "digger-icons-30",
		// screen level select
		LABEL_LEVEL_SELECT_30_WHITE = "digger-30-white-6e5c01",
		LABEL_LEVEL_SELECT_24 = "digger-24-white-6e5c01",
		LABEL_LEVEL_SELECT_30_RED = "digger-30-red-white",
		LABEL_LEVEL_SELECT_36_WHITE = "digger-30-white-6e5c01",
		// level select popup
		LABEL_LEVEL_SELECT_24_WHITE_POPUP = "digger-icons-24",
		LABEL_LEVEL_SELECT_30_WHITE_POPUP = "digger-icons-30";
	
	/**
	 * Declared apart from the label group; FONT_DIGGER_WHITE_36_4F4505 takes its value from here,
	 * while LABEL_OFFER_30 holds the same string separately.
	 */
	public static final String LABEL_SETTINGS_36_WHITE = "digger-36-white-4f4505";
	
	/**
	 * Each FONT_ alias copies the label constant it names; for example FONT_DIGGER_ICONS_30 equals
	 * LABEL_CHAPTER_SELECT_30, so editing that label's value also changes this font.
	 */
	public static final String
		FONT_DIGGER_ICONS_24 = LABEL_AWARDS_24,
		FONT_DIGGER_RED_24 = LABEL_CHAPTER_SELECT_24_RED,
		FONT_DIGGER_ICONS_30 = LABEL_CHAPTER_SELECT_30,
		FONT_DIGGER_RED_30 = LABEL_LEVEL_SELECT_30_RED,
		FONT_DIGGER_WHITE_36_4F4505 = LABEL_SETTINGS_36_WHITE,
		FONT_DIGGER_WHITE_32_533829 = LABEL_PRICE,
		FONT_DIGGER_WHITE_30_6E5C01 = LABEL_LEVEL_SELECT_30_WHITE,
		FONT_DIGGER_WHITE_24_6E5C01 = LABEL_LEVEL_SELECT_24,
		FONT_DIGGER_WHITE_20_4F4505 = LABEL_UPGRADE_20;
	
}
