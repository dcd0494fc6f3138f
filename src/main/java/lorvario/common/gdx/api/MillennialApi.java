/*
 * Combines the banner and interstitial contracts, adding key names for banner and interstitial ids
 * and event names built on this interface's class-derived prefix.
 */
package lorvario.common.gdx.api;

import lorvario.util.lang.event.EventHelper;

public interface MillennialApi extends AdsApi, InterstitialApi {

	public static final String MILLENNIAL_BANNER_ID = "millennialBannerId";
	public static final String MILLENNIAL_INTERSTITIAL_ID = "millennialInterstitialId";
	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(MillennialApi.class);
	public static final String EVENT_MILLENNIAL_AD = EVENT_PREFIX + "_AD";
	
	/**
	 * The value ends in _OVERLAY_LAUNCHED, and the banner-click constant below ends in
	 * _OVERLAY_CLICKED.
	 */
	public static final String EVENT_MILLENNIAL_INTERSTITIAL_LAUNCHED = EVENT_PREFIX + "_OVERLAY_LAUNCHED";
	public static final String EVENT_MILLENNIAL_BANNER_CLICKED = EVENT_PREFIX + "_OVERLAY_CLICKED";
	
	public static final String EVENT_MILLENNIAL_CACHING_COMPLETED = EVENT_PREFIX + "_CACHING_COMPLETED";
	public static final String EVENT_MILLENNIAL_CACHING_REQUEST = EVENT_PREFIX + "_CACHING_REQUEST";

}
