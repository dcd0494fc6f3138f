/*
 * Shows Millennial Media banner and interstitial ads inside the game activity, doing all view work
 * on the UI thread. createBanner builds one banner view, which later calls find again by its fixed
 * view id, and ties refresh scheduling to activity pause, resume and destroy. The show, hide, size
 * and alignment calls look the banner up by that id and do nothing when it is absent. Visibility
 * is switched on the banner's parent view, both by these calls and by the ad listener callbacks.
 * The interstitial is created on the first cacheInterstitial call and fetched again 45 seconds
 * after a failed load or a display.
 */
package lorvario.common.gdx.api.impl;

import android.util.Pair;
import android.view.View;

import com.cm.BaseMillennialApi;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.common.gdx.android.util.LayoutHelper;
import lorvario.common.gdx.api.MillennialApi;
import lorvario.context.impl.annotations.Autowired;

public class AndroidMillennialApiImpl extends BaseMillennialApi {

	/**
	 * Starts true, so interstitialReady reports ready before anything has been cached.
	 */
	private boolean interstitialLoaded = true;

	private MMAdView interAdView;

	/**
	 * Set by stopBannerDownloading; while true, the refresh runnable keeps postponing requests.
	 */
	private boolean stopLoading;

	private boolean bannerLoaded;

	/**
	 * Holds the result of the last ensureViewSize call.
	 */
	private Pair<Float, Float> scale;

	/**
	 * Set when the banner is created and on each alignment change. setBannerDimension reuses it
	 * only when a banner exists, so by then it is set.
	 */
	private Pair<Integer, Integer> align;

	@Autowired
	public GdxContextGameActivity activity;

	/**
	 * Takes the activity directly and runs init at once; the no-argument constructor leaves
	 * activity to the Autowired field.
	 */
	public AndroidMillennialApiImpl(GdxContextGameActivity activity) {
		this.activity = activity;
		init();
	}

	public AndroidMillennialApiImpl() {
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void createBanner() {
		super.createBanner();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A repeated createBanner call finds the existing view and returns, so only one
				// banner is ever added.
				if (activity.findViewById(1897808289) != null) {
					return;
				}
                align = new Pair<Integer, Integer>(8, 2);
                final MMAdView adView = new MMAdView(activity, System.getProperty("millennialBannerId"), "MMBannerAdTop", -1) {};
                adView.setId(1897808289);

				final Runnable bannerRefresh = new Runnable() {
					@Override
					public void run() {
						// Requests a new ad only when loading is allowed and the banner is either
						// showing or has no ad yet; otherwise it checks again 30 seconds later.
						// After callForAd it does not repost itself, so the next check is the one
						// onResume posts.
						boolean visible = getParentView(adView).getVisibility() == View.VISIBLE;
						if (stopLoading || (bannerLoaded && !visible)) {
							adView.postDelayed(this, 30 * 1000);
						} else {
							adView.callForAd();
						}
					}
				};
                adView.setListener(new MillennialAdListener(){
                    @Override
                    public void MMAdRequestIsCaching(MMAdView mmAdView) {
                        super.MMAdRequestIsCaching(mmAdView);
                        // The parent is hidden while an ad is caching or an overlay is open, and
                        // shown again when an ad returns or fails or the overlay closes.
                        getParentView(adView).setVisibility(View.GONE);
                    }

                    @Override
                    public void MMAdOverlayLaunched(MMAdView mmAdView) {
                        super.MMAdOverlayLaunched(mmAdView);
                        getParentView(adView).setVisibility(View.GONE);
                    }

                    @Override
                    public void MMAdOverlayClosed(MMAdView mmAdView) {
                        super.MMAdOverlayClosed(mmAdView);
                        getParentView(adView).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void MMAdClickedToOverlay(MMAdView mmAdView) {
                        super.MMAdClickedToOverlay(mmAdView);
                        getParentView(adView).setVisibility(View.GONE);
                    }

                    @Override
                    public void MMAdReturned(MMAdView mmAdView) {
                        super.MMAdReturned(mmAdView);
                        bannerLoaded = true;
                        getParentView(adView).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void MMAdFailed(MMAdView mmAdView) {
                        super.MMAdFailed(mmAdView);
                        bannerLoaded = false;
                        getParentView(adView).setVisibility(View.VISIBLE);
                    }
                });
                // Added with 480 by 75 layout parameters, then ensureViewSize is called with 320
                // by 53 at the same alignment.
                LayoutHelper.addView(adView, LayoutHelper.getLayoutParams(activity, 480, 75, align.first, align.second), activity);
                scale = LayoutHelper.ensureViewSize(adView, 320, 53, align.first, align.second);

                // The ad request carries the view's current layout width and height, so the meta
                // values are rebuilt after any resize.
                adView.setMetaValues(buildMetaValues(adView));
                adView.callForAd();
				activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
					@Override
					public void onDestroy() {
						adView.removeCallbacks(bannerRefresh);
						super.onDestroy();
					}

					@Override
					public void onResume() {
						super.onResume();
						// Removing first keeps at most one pending refresh after repeated resumes.
						adView.removeCallbacks(bannerRefresh);
						adView.postDelayed(bannerRefresh, 30 * 1000);
					}

					@Override
					public void onPause() {
						super.onPause();
						// No refresh runs while the activity is paused.
						adView.removeCallbacks(bannerRefresh);
					}
				});
			}
		});
	}

    private Hashtable<String, String> buildMetaValues(View view) {
        Hashtable<String, String> map = new Hashtable<String, String>(2);
        map.put("width", String.valueOf(view.getLayoutParams().width));
        map.put("height", String.valueOf(view.getLayoutParams().height));
        return map;
    }

    /**
     * Shared by every showBanner call; it makes the parent visible, not the ad view itself.
     */
    Runnable showBannerAction = new Runnable() {
		@Override
		public void run() {
			View view = activity.findViewById(1897808289);
			if (view != null) {
				getParentView(view).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void showBanner() {
		super.showBanner();
		activity.runOnUiThread(showBannerAction);
	}

	Runnable hideBannerAction = new Runnable() {
		@Override
		public void run() {
			View view = activity.findViewById(1897808289);
			if (view != null) {
				getParentView(view).setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void hideBanner() {
		super.hideBanner();
		activity.runOnUiThread(hideBannerAction);
	}

	@Override
	public boolean bannerReady() {
		// The base call's result is ignored; the answer is the last load outcome recorded by the
		// banner listener.
		super.bannerReady();
		return bannerLoaded;
	}

	@Override
	public void stopBannerDownloading(boolean enable) {
		super.stopBannerDownloading(enable);
		stopLoading = enable;
	}

	@Override
	public void setBannerDimension(final int width, final int height) {
		super.setBannerDimension(width, height);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MMAdView view = (MMAdView) activity.findViewById(1897808289);
				if (view != null) {
					LayoutHelper.setViewDimension(activity, view, width, height);
					// Uses the stored alignment, since this call changes only the size.
					scale = LayoutHelper.ensureViewSize(view, 320, 53, align.first, align.second);
                    view.setMetaValues(buildMetaValues(view));
                }
			}
		});
	}

	@Override
	public void setBannerAlignment(final int horAlign, final int verAlign) {
		super.setBannerAlignment(horAlign, verAlign);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.findViewById(1897808289);
				if (view != null) {
					LayoutHelper.setViewAlignment(view, horAlign, verAlign);
					scale = LayoutHelper.ensureViewSize(view, 320, 53, horAlign, verAlign);
					// Stored after the view is updated so that later resizes keep this alignment.
					align = new Pair<Integer, Integer>(horAlign, verAlign);
				}
			}
		});
	}

	@Override
	public boolean interstitialReady() {
		super.interstitialReady();
		return interstitialLoaded;
	}

	@Override
	public void cacheInterstitial() {
		super.cacheInterstitial();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view and its listeners are set up once, and every call, including the first,
				// then requests a fetch.
				if (interAdView == null) {
					interAdView = new MMAdView(activity, System.getProperty("millennialInterstitialId"),
							"MMFullScreenAdTransition", true, null);
					interAdView.setId(1897808290);
					interAdView.setListener(new MillennialAdListener(){
                        @Override
                        public void MMAdReturned(final MMAdView adView) {
                            super.MMAdReturned(adView);
                            interstitialLoaded = true;
                            LOG.info("Millennial interstitial cached");
                        }

                        @Override
                        public void MMAdFailed(MMAdView adView) {
                            super.MMAdFailed(adView);
                            LOG.info("Millennial interstitial failed");
                            interstitialLoaded = false;
                            // Tries the fetch again 45 seconds after a failure.
                            scheduleRefetch();
                        }

                    });
					activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
						@Override
						public void onDestroy() {
							activity.findViewById(android.R.id.content).removeCallbacks(refetchAction);
							super.onDestroy();
						}
					});
				}
				interAdView.fetch();
			}
		});
	}

	Runnable refetchAction = new Runnable() {
		@Override
		public void run() {
			interAdView.fetch();
		}
	};

	@Override
	public void showInterstitial() {
		super.showInterstitial();
		if (interAdView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Cleared before display, so the ad is not reported ready again until a fetch
					// returns.
					interstitialLoaded = false;
					boolean launched = interAdView.display();
					if (launched) {
						// After a successful launch the next interstitial is fetched 45 seconds
						// later, and listeners are told through the launch event.
						scheduleRefetch();
						fireEvent(MillennialApi.EVENT_MILLENNIAL_INTERSTITIAL_LAUNCHED);
					}
				}
			});
		}
	}

	private void scheduleRefetch() {
		interAdView.postDelayed(refetchAction, 1000 * 45L);
	}

	/**
	 * Casts the parent to View; every visibility change in this class goes through this parent.
	 */
	private View getParentView(View view) {
		return (View) view.getParent();
	}

    /**
     * No-op implementation of every listener callback, so the anonymous subclasses override only
     * the ones they need.
     */
    class MillennialAdListener implements MMAdView.MMAdListener {

        @Override
        public void MMAdRequestIsCaching(MMAdView adInstance){
        }

        @Override
        public void MMAdReturned(MMAdView adInstance){
        }

        @Override
        public void MMAdFailed(MMAdView adInstance){
        }

        @Override
        public void MMAdClickedToNewBrowser(MMAdView adInstance){
        }

        @Override
        public void MMAdClickedToOverlay(MMAdView adInstance){
        }

        @Override
        public void MMAdOverlayLaunched(MMAdView adInstance){
        }

        @Override
        public void MMAdOverlayClosed(MMAdView adInstance){
        }

        @Override
        public void MMAdCachingCompleted(MMAdView adInstance, boolean success){
        }

        @Override
        public void MMAdClickEnded(MMAdView mmAdView) {
        }
    }
}
