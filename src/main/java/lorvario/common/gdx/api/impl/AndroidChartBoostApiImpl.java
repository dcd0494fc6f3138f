/*
 * Wraps the Chartboost SDK for interstitials and the more-apps page, calling the SDK on the UI
 * thread for setup, caching and showing. init creates the shared Chartboost instance, registers a
 * delegate that re-caches ads after dismissal and retries failed loads, starts the session, and
 * attaches a listener forwarding activity start, stop, back and destroy to the SDK. The delegate
 * logs each callback and fires events for load failures and shows. Readiness checks query the SDK
 * directly on the calling thread.
 */
package lorvario.common.gdx.api.impl;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.common.gdx.api.ChartBoostApi;
import lorvario.context.impl.annotations.Autowired;

public class AndroidChartBoostApiImpl extends ChartBoostApiImpl {

	@Autowired
    public GdxContextGameActivity activity;

	/**
	 * Assigned only inside init's UI-thread task, so methods that call it straight away depend on
	 * that task having run.
	 */
	private Chartboost chartBoost;

    public AndroidChartBoostApiImpl() {
    }

    /**
     * For use without injection: sets the activity, then runs init itself.
     */
    public AndroidChartBoostApiImpl(GdxContextGameActivity activity) {
        this.activity = activity;
        init();
    }

    @Override
    public void init() {
        super.init();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chartBoost = Chartboost.sharedChartboost();
                // Both are read from system properties and are null when a property is unset.
                String appId = System.getProperty("CHARTBOOST_APP_ID");
                String appSignature = System.getProperty("CHARTBOOST_APP_SIGNATURE");
                chartBoost.onCreate(activity, appId, appSignature, //
                        new AndroidChartBoostApiImpl.ChartBoostListener() {
                            @Override
                            public void didDismissInterstitial(final String location) {
                                super.didDismissInterstitial(location);
                                // Re-caches the same location so the next showInterstitial there
                                // finds an ad ready.
                                chartBoost.cacheInterstitial(location);
                            }

                            @Override
                            public void didDismissMoreApps() {
                                super.didDismissMoreApps();
                                // Re-caches the more-apps page as soon as it is dismissed.
                                chartBoost.cacheMoreApps();
                            }

                            @Override
                            public void didFailToLoadInterstitial(final String location) {
                                super.didFailToLoadInterstitial(location);
                                // A failed load is retried once, 45000 ms later, on the handler of
                                // the activity's content view; a failed retry reaches this
                                // callback again.
                                activity.findViewById(android.R.id.content).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chartBoost.cacheInterstitial(location);
                                    }
                                }, 45000);
                            }
                        });
                chartBoost.startSession();
                // Called once here directly; later activity starts are forwarded by the listener
                // below.
                chartBoost.onStart(activity);
                activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        chartBoost.onStart(activity);
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        chartBoost.onStop(activity);
                    }

                    @Override
                    public boolean onBackPressed() {
                        // Returns the SDK's answer without calling super, so Chartboost decides
                        // whether the back press is consumed.
                        return chartBoost.onBackPressed();
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        // Cached ads are cleared when the activity is destroyed.
                        chartBoost.clearCache();
                    }

                });
            }
        });
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Interstitial
    //
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean interstitialReady() {
        super.interstitialReady();
        if (LOG.isDebugEnabled()) {
            // The SDK is queried on the caller's thread, not posted to the UI thread.
            LOG.debug("INTERSTITIAL_READY(): " + chartBoost.hasCachedInterstitial());
        }
        return chartBoost.hasCachedInterstitial();
    }

    @Override
    public boolean interstitialReady(String location) {
        super.interstitialReady();
        if (LOG.isDebugEnabled()) {
            // Same check as above, limited to one named location.
            LOG.debug("INTERSTITIAL_READY(): " + chartBoost.hasCachedInterstitial(location) + " for LOCATION: "
                    + location);
        }
        return chartBoost.hasCachedInterstitial(location);
    }

    @Override
    public void cacheInterstitial() {
        super.cacheInterstitial();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Caching is posted to the UI thread, so the ad is not yet cached when this method
                // returns.
                chartBoost.cacheInterstitial();
            }
        });
    }

    @Override
    public void cacheInterstitial(final String location) {
        super.cacheInterstitial(location);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chartBoost.cacheInterstitial(location);
            }
        });
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        // Checked on the caller's thread; with nothing cached, nothing is shown and no request is
        // made.
        if (chartBoost.hasCachedInterstitial()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartBoost.showInterstitial();
                }
            });
        }
    }

    @Override
    public void showInterstitial(final String location) {
        super.showInterstitial(location);
        // Only a location that already has a cached ad is shown.
        if (chartBoost.hasCachedInterstitial(location)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartBoost.showInterstitial(location);
                }
            });
        }
    }

    @Override
    public void showMoreApps() {
        super.showMoreApps();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chartBoost.showMoreApps();
            }
        });
    }

    /**
     * SDK delegate: every callback is logged; load failures and shows also fire ChartBoostApi
     * events through the enclosing bean, with the location as argument where one exists.
     */
    class ChartBoostListener implements ChartboostDelegate {

        private void logCallback(String callbackName, String location) {
            if (LOG.isDebugEnabled()) {
                // Message built from the two arguments with %s placeholders, only when debug
                // logging is on.
                LOG.debug("%s: %s", callbackName, location);
            }
        }

        private void logCallbackName(String callbackName) {
            // Callbacks without a location pass an empty string.
            logCallback(callbackName, "");
        }

        private void logError(String errorName, String location) {
            // Errors are logged whatever the debug setting.
            LOG.error("%s: %s", errorName, location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            logCallback("didCacheInterstitial", location);
        }

        @Override
        public void didCacheMoreApps() {
            logCallbackName("didCacheMoreApps");
        }

        @Override
        public void didClickInterstitial(String location) {
            logCallback("didClickInterstitial", location);
        }

        @Override
        public void didClickMoreApps() {
            logCallbackName("didClickMoreApps");
        }

        @Override
        public void didCloseInterstitial(String location) {
            logCallback("didCloseInterstitial", location);
        }

        @Override
        public void didCloseMoreApps() {
            logCallbackName("didCloseMoreApps");
        }

        @Override
        public void didDismissInterstitial(String location) {
            logCallback("didDismissInterstitial", location);
        }

        @Override
        public void didDismissMoreApps() {
            logCallbackName("didDismissMoreApps");
        }

        @Override
        public void didFailToLoadInterstitial(String location) {
            fireEvent(ChartBoostApi.EVENT_CHART_BOOST_ADV_LOAD_FAILED, location);
            logError("didFailToLoadInterstitial", location);
        }

        @Override
        public void didFailToLoadMoreApps() {
            fireEvent(ChartBoostApi.EVENT_CHART_BOOST_MORE_APPS_LOAD_FAILED);
            logError("didFailToLoadMoreApps", "");
        }

        @Override
        public void didShowInterstitial(String location) {
            fireEvent(ChartBoostApi.EVENT_CHART_BOOST_ADV_SHOWN, location);
            logCallback("didShowInterstitial", location);
        }

        @Override
        public void didShowMoreApps() {
            fireEvent(ChartBoostApi.EVENT_CHART_BOOST_MORE_APPS_SHOWN);
            logCallbackName("didShowMoreApps");
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            // Every location may display its interstitial.
            return true;
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
            return true;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
            // No interstitial is requested during the first session; after that
            // shouldRequestInterstitial allows every location.
            return false;
        }

        @Override
        public boolean shouldRequestMoreApps() {
            return true;
        }

    }

}
