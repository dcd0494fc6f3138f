/*
 * Log-only interstitial ad implementation: caching and showing just log at info level, readiness
 * is always false, and the location-specific overloads delegate to the location-free methods, so
 * the location argument does not affect behaviour.
 */
package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.MoboqoApi;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class MoboqoApiImpl extends AbstractApi implements MoboqoApi {
	protected static final Log LOG = LogFactory.getLog(MoboqoApiImpl.class);

	@Override
	public void cacheInterstitial() {
		if (LOG.isInfoEnabled()) {
			LOG.info("Load interstital");
		}
	}

	@Override
	public void showInterstitial() {
		if (LOG.isInfoEnabled()) {
			LOG.info("Show interstital");
		}
	}

	@Override
	public boolean interstitialReady() {
		return false;
	}

	@Override
	public void showInterstitial(String location) {
		showInterstitial();
	}

	@Override
	public void cacheInterstitial(String location) {
		cacheInterstitial();
	}

	@Override
	public boolean interstitialReady(String location) {
		return interstitialReady();
	}

}
