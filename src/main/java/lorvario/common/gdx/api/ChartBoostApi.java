/*
 * Adds a more-apps screen to the interstitial contract and defines event names for shown and
 * load-failed outcomes of both ads and more-apps, all built on this interface's class-derived
 * prefix.
 */
package lorvario.common.gdx.api;

import lorvario.util.lang.event.EventHelper;

public interface ChartBoostApi extends InterstitialApi {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(ChartBoostApi.class);

	public static final String EVENT_CHART_BOOST_ADV_SHOWN = EVENT_PREFIX + "_ADV_SHOWN";

	public static final String EVENT_CHART_BOOST_ADV_LOAD_FAILED = EVENT_PREFIX + "_ADV_LOAD_FAILED";

	public static final String EVENT_CHART_BOOST_MORE_APPS_SHOWN = EVENT_PREFIX + "_MORE_APPS_SHOWN";

	public static final String EVENT_CHART_BOOST_MORE_APPS_LOAD_FAILED = EVENT_PREFIX + "_MORE_APPS_LOAD_FAILED";

	public void showMoreApps();

}
