/*
 * Shows sponsor offers as a one-column table of item components over a background image. link
 * sorts the given list, builds one item per offer and gives each item a listener. A Get It click
 * hides the popup. In the callback handed to hidePopup, it fires the close listener and asks the
 * player API for that offer. A null list builds nothing.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;

import java.util.Collections;
import java.util.List;

import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.api.impl.SponsorPayOffer;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

public class SponsorPayPopup extends ModelAwareComponent<List<SponsorPayOffer>>
{
	@Autowired("ui-game-gold-popup>sponsorPayWindow")
	public Image background;

	@ModelTable(
			componentType = SponsorPayItemComponent.class,
			componentModelType = SponsorPayOffer.class,
			cols = 1,
			pad = 0
			)
	@Autowired
	public ModelAwareComponentTable<List<SponsorPayOffer>, SponsorPayItemComponent, SponsorPayOffer> sponsorPayItemComponents;

	private ClickListener onCloseClickListener;

	@Autowired
	public ApiHolder apiHolder;

	public SponsorPayPopup() 
	{
	}

	public void setOnCloseClickListener(ClickListener onCloseClickListener)
	{
		this.onCloseClickListener = onCloseClickListener;
	}

	@Override
	public void link(List<SponsorPayOffer> m) 
	{
		super.link(m);

		// sort offers by their natural order
		if (m != null)
		{
			// Sorts the caller's list in place, so the caller sees the new order too; the offers
			// must be comparable with each other.
			Collections.sort(m);
			sponsorPayItemComponents.buildTable(m);
			// Listeners can only be attached after buildTable has created the components.
			for (SponsorPayItemComponent sponsorPayItemComponent : sponsorPayItemComponents.getComponents())
			{
				sponsorPayItemComponent.setGetGoldComponentClickListener(new ComponentClickListener() 
				{
					@Override
					public void componentClick(AbstractComponent component, float x, float y) 
					{
						onGetGoldClick((SponsorPayItemComponent) component, x, y);
					}

					public void onGetGoldClick(final SponsorPayItemComponent component, float x, float y) {
						hidePopup(new Callable.CRP<Actor,Actor>()
						{

							@Override
							public Actor call(Actor param) {
								return closePopupAndRequestOffer(param);
							}

							public Actor closePopupAndRequestOffer(Actor param) {
								// onCloseClickListener must be set before any item is clicked.
								onCloseClickListener.click(param, 0.f, 0.f);
								SponsorPayOffer m = component.getModel();
								apiHolder.getPlayerApi().getSponsorOffer(m);
								return param;
							}
						});
					}
				});
			}
		}
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean focusTransferring) {
		// The table takes focus only during a focus transfer; otherwise no control is offered.
		return focusTransferring ? sponsorPayItemComponents : null;
	}
	@Override
	public void createFocusTransferSystem() {
		// All neighbour links are null, so this dispatcher gives focus no route out of the table.
		sponsorPayItemComponents.initFocusDispatcher(
				(byte) 4, 
				this,
				null, 
				null, 
				null,  
				null,
				null);
	}

}
