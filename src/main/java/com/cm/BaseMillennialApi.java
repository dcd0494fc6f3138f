package com.cm;

import lorvario.common.gdx.api.MillennialApi;
import lorvario.common.gdx.api.impl.AbstractAdsApi;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * Millennial Media banner and interstitial calls without an ad SDK: each one is only logged, and
 * nothing is ever ready. The platform subclass calls these first and then drives the SDK; the
 * calls with an appId are served here only.
 */
public class BaseMillennialApi extends AbstractAdsApi implements MillennialApi {

	protected static final Log LOG = LogFactory.getLog(BaseMillennialApi.class);

	@Override
	public boolean interstitialReady() {
		return false;
	}

	@Override
	public boolean interstitialReady(String appId) {
		return false;
	}

	@Override
	public void cacheInterstitial() {
		debug("cache interstitial");
	}

	@Override
	public void cacheInterstitial(String appId) {
		debug("cache interstitial: " + appId);
	}

	@Override
	public void showInterstitial() {
		debug("show interstitial");
	}

	@Override
	public void showInterstitial(String appId) {
		debug("show interstitial: " + appId);
	}
}
