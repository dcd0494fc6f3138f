package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.AdsApi;

/**
 * Banner calls without an ad SDK: each one is only logged, and no banner is ever ready. The
 * platform subclass calls these first and then drives the SDK.
 */
public abstract class AbstractAdsApi extends AbstractApi implements AdsApi {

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
}
