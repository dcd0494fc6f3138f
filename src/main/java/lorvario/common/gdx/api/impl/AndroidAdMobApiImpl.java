/*
 * Shows an AdMob banner inside the Android activity, doing all view work on the UI thread through
 * runOnUiThread. createBanner builds the AdView once, adds it through LayoutHelper, and registers
 * a lifecycle listener that stops, reposts or destroys the reload runnable and the view.
 * showBanner and hideBanner switch the visibility of the banner's parent view, which the reload
 * runnable reads to decide whether to force a load, and stopBannerDownloading sets a flag that the
 * same runnable checks. adView is null before creation and after onDestroy.
 */
package lorvario.common.gdx.api.impl;

import android.util.Pair;
import android.view.View;

import com.ads.AdMobApiImpl;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.common.gdx.android.util.LayoutHelper;
import lorvario.context.impl.annotations.Autowired;

public class AndroidAdMobApiImpl extends AdMobApiImpl {

	@Autowired
	public GdxContextGameActivity activity;

	/**
	 * Assigned only in createBanner's UI-thread task and set back to null in onDestroy; every
	 * other use checks for null first.
	 */
	private AdView adView;

	/**
	 * Set in createBanner before adView, so it is present whenever adView is; setBannerDimension
	 * reuses it when resizing.
	 */
	private Pair<Integer, Integer> align;

	private Pair<Float, Float> scale;

	/**
	 * Read by the reload runnable before each load attempt.
	 */
	private boolean stopLoading;

	public AndroidAdMobApiImpl() {
	}

	/**
	 * For use without injection: sets the activity directly, then runs init itself.
	 */
	public AndroidAdMobApiImpl(GdxContextGameActivity activity) {
		this.activity = activity;
		init();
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
				// Guard so a second createBanner adds no second view, listener or load.
				if (adView == null) {
					align = Pair.create(8, 2);

					// Create the ad and set its properties
					adView = new AdView(activity, AdSize.BANNER, System.getProperty("adMobPublisherId")) {
					};
					LayoutHelper.addView(adView, LayoutHelper.getLayoutParams(activity, 480, 75,
							align.first, align.second), activity);
					scale = LayoutHelper.ensureViewSize(adView, 320,
							53, align.first, align.second);

					final AdRequest adRequest = new AdRequest();

					// reloads the ad while the banner is visible or not yet loaded, otherwise retries later
					final Runnable runnable = new Runnable() {

						@Override
						public void run() {
							// If the parent is VISIBLE, a load is forced even when an ad is ready;
							// if it is hidden and an ad is ready, or stopLoading is true, the
							// runnable reschedules itself 45000 ms later instead.
							boolean forceLoad = getParentView(adView).getVisibility() == View.VISIBLE;
							if (!stopLoading && (!adView.isReady() || forceLoad)) {
								adView.loadAd(adRequest);
							}
							else {
								postReload(adView, this);
							}
						}
					};

					adView.setAdListener(new AdMobListener() {

					});

					// First load is made here directly; the reload runnable is first posted only
					// by onResume.
					adView.loadAd(adRequest);

					activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {

						@Override
						public void onDestroy() {
							if (AndroidAdMobApiImpl.this.log.isDebugEnabled()) {
								AndroidAdMobApiImpl.this.log.debug("onDestroy");
							}
							// Loading is stopped and queued reloads removed before destroy, and
							// the field is nulled so later show, hide and resize tasks skip the
							// view.
							adView.stopLoading();
							adView.removeCallbacks(runnable);
							adView.destroy();
							adView = null;
							super.onDestroy();
						}

						@Override
						public void onResume() {
							super.onResume();
							if (AndroidAdMobApiImpl.this.log.isDebugEnabled()) {
								AndroidAdMobApiImpl.this.log.debug("onResume");
							}
							// Removing first keeps only this fresh copy of the runnable queued
							// after resume.
							adView.removeCallbacks(runnable);
							adView.post(runnable);
						}

						@Override
						public void onPause() {
							super.onPause();
							if (AndroidAdMobApiImpl.this.log.isDebugEnabled()) {
								AndroidAdMobApiImpl.this.log.debug("onPause");
							}
							adView.stopLoading();
							// Pending reloads are dropped while paused and resumed by onResume.
							adView.removeCallbacks(runnable);
						}

					});

				}
			}
		});
	}

	/**
	 * One shared runnable, reused for every showBanner call.
	 */
	Runnable showBannerAction = new Runnable() {
		@Override
		public void run() {
			if (adView != null) {
				// Visibility is set on the parent, which is the view the reload runnable checks.
				getParentView(adView).setVisibility(View.VISIBLE);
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
			if (adView != null) {
				// GONE on the parent lets the reload runnable stop forcing loads once an ad is
				// ready.
				getParentView(adView).setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void hideBanner() {
		super.hideBanner();
		activity.runOnUiThread(hideBannerAction);
	}

	@Override
	public void stopBannerDownloading(boolean stop) {
		super.stopBannerDownloading(stop);
		// Only affects later runs of the reload runnable; a load already started is not stopped
		// here.
		stopLoading = stop;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Banner
	//
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean bannerReady() {
		super.bannerReady();
		// False before the banner is created and after onDestroy.
		return adView != null ? adView.isReady() : false;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Banner Dimension Settings
	//
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void setBannerDimension(final int width, final int height) {
		super.setBannerDimension(width, height);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					LayoutHelper.setViewDimension(activity, adView, width, height);
					// Size is recomputed with the alignment stored earlier, since only the
					// dimensions change.
					scale = LayoutHelper.ensureViewSize(adView, 320,
							53,
							align.first, align.second);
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
				if (adView != null) {
					LayoutHelper.setViewAlignment(adView, horAlign, verAlign);
					scale = LayoutHelper.ensureViewSize(adView, 320,
							53,
							horAlign, verAlign);
					// Stored after the resize so later setBannerDimension calls use the new
					// alignment.
					align = Pair.create(horAlign, verAlign);
				}
			}
		});
	}

	private View getParentView(View view) {
		return (View) view.getParent();
	}

	private void postReload(AdView adView, Runnable runnable) {
		// Retry delay of 45000 ms, run on the AdView's own handler.
		adView.postDelayed(runnable, 45000);
	}

	class AdMobListener implements AdListener {
	}

}
