/*
 * A button with a coin price: link sets the gold icon and the price label and stores the callback,
 * and click checks the price against the player API before running it.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.view.gdx.components.ButtonExFocusing;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.Click;
import lorvario.context.impl.annotations.Autowired;

/**
 * Button that runs a callback when the player has enough coins,
 * otherwise shows the not enough gold popup.
 */
@Click
public class UnlockButton extends ButtonExFocusing
{
	int coins;
	Runnable callback;

	@Autowired
	public GdxFactory gdxFactory;

	@Autowired
	public ApiHolder apiHolder;

	@Autowired
	public NotEnoughGoldPopup notEnoughGoldPopup;

	@Autowired("ui-game-level_select>popUpGoldIcon")
	public TextureRegion goldIcon;

	public UnlockButton(String text, ButtonEx.ButtonExStyle style, String name) {
		// The label shows "0" until link writes the real price.
		super("0", style, name);
	}

	public void link(int coins, Runnable callback) 
	{
		// The icon sits at the right of its cell and the label is pushed to the left.
		setIcon(goldIcon);
		getIconCell().right();
		getLabelCell().left();
		this.coins = coins;
		setText(String.valueOf(coins));
		this.callback = callback;
	}

	public void click() 
	{
		// link must run first, or coins is 0 and callback is null.
		if (apiHolder.getPlayerApi().isEnoughCoins(coins))
		{
			callback.run();
		}
		else
		{
			GdxHelper.getScreenStage(this).showPopup(notEnoughGoldPopup);
		}
	}
}
