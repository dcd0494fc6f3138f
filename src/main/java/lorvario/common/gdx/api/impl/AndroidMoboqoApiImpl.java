/*
 * Shows Moboqo SDK interstitials in the game activity and posts every SDK call to the UI thread.
 * The first cacheInterstitial call creates the interstitial with the ad unit id from the
 * moboqoAdUnitId system property. That call also starts loading and registers disposal on activity
 * destroy. showInterstitial shows a loaded ad or otherwise starts another load, and readiness
 * comes straight from the SDK's loaded state.
 */
package lorvario.common.gdx.api.impl;

import com.moboqo.sdk.interstitial.Interstitial;
import com.moboqo.sdk.interstitial.OnInterstitialEventListener;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.context.impl.annotations.Autowired;

public class AndroidMoboqoApiImpl extends MoboqoApiImpl {

    private Interstitial interAdView;

    @Autowired
    public GdxContextGameActivity activity;

    public AndroidMoboqoApiImpl(GdxContextGameActivity activity) {
        this.activity = activity;
        init();
    }

    public AndroidMoboqoApiImpl() {
    }

    @Override
    public void cacheInterstitial() {
        super.cacheInterstitial();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call creates and loads; later calls add nothing beyond the base
                // call.
                if (interAdView == null) {
                    interAdView = new Interstitial(activity, new MoboqoInterstitialListener());
                    debug("MOBOQO: " + System.getProperty("moboqoAdUnitId"));
                    // The property must hold an integer string, since Integer.valueOf throws
                    // NumberFormatException otherwise.
                    interAdView.setAdUnitId(Integer.valueOf(System.getProperty("moboqoAdUnitId"))).startLoading(false);
                    activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
                        @Override
                        public void onDestroy() {
                            interAdView.dispose();
                            super.onDestroy();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        // Does nothing until cacheInterstitial has created the interstitial.
        if (interAdView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(interAdView.isLoaded()){
                        interAdView.show();
                    }else{
                        // A show request with nothing loaded starts a new load instead, so a later
                        // call can show the ad.
                        interAdView.startLoading(false);
                    }
                }
            });
        }
    }

    @Override
    public boolean interstitialReady() {
        super.interstitialReady();
        // False until cacheInterstitial has created the interstitial.
        return interAdView!=null?interAdView.isLoaded():false;
    }

    /**
     * Every callback only writes a debug log; none of them changes state.
     */
    class MoboqoInterstitialListener implements OnInterstitialEventListener{

        @Override
        public void onLoadStarted(Interstitial adInstance) {
            LOG.debug("Interstitical Loading started");
        }

        @Override
        public void onLoadComplete() {
            LOG.debug("Interstitical loaded");
        }

        @Override
        public void onLoadFailed(Interstitial adInstance, LoadingError error) {
            LOG.debug("Interstitical load failed"+error);
        }

        @Override
        public void onShowStarted() {
            LOG.debug("Interstitical show started");
        }

        @Override
        public void onShowComplete() {
            LOG.debug("Interstitical show completed");
        }

        @Override
        public void onShowFailed(Interstitial adInstance) {
            LOG.debug("Interstitical show failed");
        }

        @Override
        public void onCanceled(Interstitial adInstance) {
            LOG.debug("Interstitical cancelled");
        }
    }
}
