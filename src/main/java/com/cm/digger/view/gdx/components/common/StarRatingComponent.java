package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.actions.Delay;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.model.info.RootInfo;

import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;

/**
 * A row of levelStarsMax stars of which the first ones are lit. It is a context bean
 * (levelSelectionStarRatingComponent, arcadeResultLevelBestStarRatingComponent,
 * arcadeResultLevelCurrentStarRatingComponent), so each bean may set its own starRegion.
 */
public class StarRatingComponent extends AbstractComponent {
	/** Alpha of a star that is not earned. */
	static final float OFF_ALPHA = 0.3f;
	/** Time one newly earned star takes to light up when animated; three stars take 0.45 s. */
	static final float STAR_TIME = 0.15f;

	public String starRegion = "ui-game-level_select>titleStar";

	@Info
	public RootInfo rootInfo;

	Image[] starImages;

	@Override
	public void init() {
		super.init();
		starImages = new Image[rootInfo.modelSettings.levelStarsMax];
		for (int i = 0; i < starImages.length; i++)
			add(starImages[i] = new Image(gdxFactory.getTextureRegion(starRegion)));
		pack();
	}

	/**
	 * Lights the first stars stars. With animate, the stars not yet lit light up one after
	 * another; for example 1 lit star set to 3 lights the 2nd at once and the 3rd 0.15 s later.
	 */
	public void setStars(int stars, boolean animate) {
		int delay = 0;
		for (int i = 0; i < starImages.length; i++) {
			Image star = starImages[i];
			star.clearActions();
			if (i >= stars || animate && star.color.a < 1) {
				star.color.a = OFF_ALPHA;
				if (i < stars)
					star.action(Sequence.$(Delay.$(delay++ * STAR_TIME), FadeTo.$(1, STAR_TIME)));
			} else
				star.color.a = 1;
		}
	}
}
