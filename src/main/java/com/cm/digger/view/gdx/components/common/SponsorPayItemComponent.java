/*
 * Shows one sponsor offer as a row: its title, teaser and whole-number payout, a downloaded icon
 * and a Get It button. link starts a spinning placeholder and hands an icon download and an icon
 * applier to the screen's async helper. The applier stores a texture region, and the spin loop in
 * call() keeps polling that field until it can put the region into the image. Button clicks go to
 * a listener set by the owning popup, and focus moves from the button up or down through this
 * component's own dispatcher.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RotateBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cm.digger.view.gdx.components.ButtonExFocusing;

import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.gdx.FileTextureDataPOT;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.NetFileHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.SponsorPayApi;
import lorvario.common.gdx.api.impl.SponsorPayOffer;
import lorvario.common.gdx.scenes.scene2d.action.CallableAction;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

/**
 * Sponsor offer component
 */
public class SponsorPayItemComponent extends ModelAwareComponent<SponsorPayOffer> implements Callable.CRP<Actor, Actor> 
{
	/**
	 * Prefix of the local path where each offer's icon file is stored, keyed by the hash of the
	 * offer's title.
	 */
	private static final String OFFERS_LOCATION = "offers/";
	
	@Autowired
	public ScheduledExecutorService executor;

	@Autowired
	public SponsorPayApi sponsorPayApi;

	@Autowired
	public GdxContextGame game;

	@Autowired
	public GdxFactory gdxFactory;

	@Autowired("ui-game-gold-popup>descriptionbar")
	public Image descriptionbar; 

	@Autowired("ui-game-gold-popup>mask")
	public Image mask; 

	@Autowired("ui-game-gold-popup>iconWindow")
	public Image offerIconPlace; 
	
	@Autowired("ui-game-gold-popup>loader")
	public Image sponsorIcon; 

	@GdxLabel(skin = "digger", style = "digger-36-white-4f4505", text = "Basketball 3D")
	public Label sponsorName;

	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "text, text, text")
	public Label sponsorDescription;

	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label earnCoinsText;

	@GdxLabel(skin = "digger", style = "digger-icons-24", text = "Do it and EARN")
	public Label offerText;

	@Click
	@GdxButton(skin = "digger", style = "getItButton")
	public ButtonExFocusing buttonGetit;

	@Autowired("ui-game-gold-popup>iconMoney")
	public Image iconMoney;
	
	/**
	 * Written by the applier in link and read by call(); null means the icon is not ready, which
	 * keeps the placeholder spinning.
	 */
	private TextureRegion sponsorIconTextureRegion;

	/**
	 * True only when the region came from the downloaded file, so the fallback region is never
	 * cropped.
	 */
	private boolean sponsorIconLoaded;

	/**
	 * Set by the owning popup; buttonGetitClick needs it set before the first click.
	 */
	private ComponentClickListener<SponsorPayItemComponent> componentListener;

	public SponsorPayItemComponent() 
	{
	}
	
	public void setGetGoldComponentClickListener(ComponentClickListener<SponsorPayItemComponent> componentListener)
	{
		this.componentListener = componentListener;
	}
	
	public void buttonGetitClick()
	{
		componentListener.componentClick(this, 0.0f, 0.0f);
	}
	
	@Override
	public void link(final SponsorPayOffer m) 
	{
		super.link(m);
		
		// Centers the origin so the loader's rotation turns in place.
		sponsorIcon.originX = sponsorIcon.width / 2;
		sponsorIcon.originY = sponsorIcon.height / 2;

		// Runs call() as an action on the image, which starts the polling loop.
		sponsorIcon.action(CallableAction.$(this));
		
		Callable.CR<FileHandle> iconLoader = new Callable.CR<FileHandle>()
		{
			@Override
			public FileHandle call() 
			{
				return loadIconFile();
			}

			public FileHandle loadIconFile() 
			{
				// The path is "offers/" plus the title's hash, which may be negative, e.g.
				// "offers/-42"; offers whose titles hash alike share one file.
				return NetFileHelper.loadFile(OFFERS_LOCATION + m.title.hashCode(), m.thumbnailUrlLow);
			}
		};
		
		Callable.CP<FileHandle> iconApplier = new Callable.CP<FileHandle>()
		{
			@Override
			public void call(FileHandle param) 
			{
				applySponsorIcon(param);
			}

			public void applySponsorIcon(FileHandle param) 
			{
				try
				{
					TextureRegion loadedRegion = gdxFactory.getTextureRegion(new FileTextureDataPOT(param), param.name());
					// The flag is set before the region, so call(), which tests the region first,
					// already sees the flag as true.
					sponsorIconLoaded = true;
					sponsorIconTextureRegion = loadedRegion;
				}
				catch(Exception x)
				{
					// On any failure the region becomes a stock skin region and the loaded flag
					// stays false, so that region is shown uncropped.
					sponsorIconTextureRegion = gdxFactory.getTextureRegion("ui-game-settings>buttonNo");
				}
			}
		};
		
		((ScreenStage)screenManager.getScreen()).async(iconLoader, iconApplier);
	}

	@Override
	public void updateView() 
	{
		super.updateView();

		final SponsorPayOffer m = getModel();

		sponsorName.setText(m.title);
		sponsorDescription.setText(m.teaser);
		// The payout is cast to int, dropping any fraction, so 12.9 shows as "12".
		earnCoinsText.setText(String.valueOf((int) m.payout));
	}
	
	@Override
	public Actor call(Actor param) 
	{
		// Once a region is present it is applied and the loop ends, because no new action is
		// queued.
		if (sponsorIconTextureRegion != null)
		{
			GdxHelper.setRegion(sponsorIcon, sponsorIconTextureRegion);
			// Crops a downloaded icon's region to its top-left 60 by 60 pixels.
			if (sponsorIconLoaded)
			{
				sponsorIconTextureRegion.setRegion(0, 0, 60, 60);
			}
		}
		else
		{
			// keep spinning the loader until the icon is available
			sponsorIcon.action(Sequence.$(RotateBy.$(360.0f, 1.0f), CallableAction.$(this)));
		}
		
		return param;
	}
	@Override
	public void createFocusTransferSystem() {
		// The button has no left or right neighbours, takes up and down from this component's
		// dispatcher, and uses this component as its replacement.
		buttonGetit.initFocusDispatcher(
				focusDispatcher.getCursorDrawRule(), this,
				null, null, 
				focusDispatcher.getUpControl(),
				focusDispatcher.getDownControl(),
				this);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean focusTransferring) {
		return buttonGetit;
	}
}
