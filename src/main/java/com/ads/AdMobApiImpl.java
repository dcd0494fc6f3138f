package com.ads;

import lorvario.common.gdx.api.AdMobApi;
import lorvario.common.gdx.api.impl.AbstractApi;

/**
 * AdMob banner calls without an ad SDK: each one is only logged, and no banner is ever ready.
 * The platform subclass calls these first and then drives the SDK.
 */
public class AdMobApiImpl extends AbstractApi implements AdMobApi {

	@Override
	public void createBanner() {
		debug("create banner");
	}

	@Override
	public void showBanner() {
		debug("show banner");
	}

	@Override
	public void hideBanner() {
		debug("hide banner");
	}

	@Override
	public void stopBannerDownloading(boolean enable) {
		debug("stop banner downloading: " + enable);
	}

	@Override
	public boolean bannerReady() {
		return false;
	}

	@Override
	public void setBannerDimension(int width, int height) {
		debug("banner dimension: " + width + "x" + height);
	}

	@Override
	public void setBannerAlignment(int hAlign, int vAlign) {
		debug("banner alignment: " + hAlign + ", " + vAlign);
	}

	private void debug(String message) {
		if (log.isDebugEnabled()) {
			log.debug(message);
		}
	}
}
