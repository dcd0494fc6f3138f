/*
 * Stands in for the ChartBoost ad API where no platform SDK is present. Each show and cache call
 * only writes an info log line. The readiness checks always answer false, so nothing is ever
 * shown.
 */
package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.ChartBoostApi;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class ChartBoostApiImpl extends AbstractApi implements ChartBoostApi {

	protected static final Log LOG = LogFactory.getLog(ChartBoostApiImpl.class);	
	
	@Override
	public void showInterstitial() {
		if (LOG.isInfoEnabled()) {
			LOG.info("show interstital");
		}
	}

	@Override
	public void showInterstitial(String location) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("Show interstital. Location: %s", location));
		}
	}

	@Override
	public void showMoreApps() {
		if (LOG.isInfoEnabled()) {
			LOG.info("Show more apps");
		}
	}

	@Override
	public void cacheInterstitial() {
		if (LOG.isInfoEnabled()) {
			LOG.info("Cache Interstitial for default location");
		}
	}

	@Override
	public void cacheInterstitial(String location) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("Cache interstital. Location: %s", location));
		}
	}

	/**
	 * Callers that check readiness before showing will never reach showInterstitial.
	 */
	@Override
	public boolean interstitialReady() {
		return false;
	}

	@Override
	public boolean interstitialReady(String location) {
		return false;
	}

}
