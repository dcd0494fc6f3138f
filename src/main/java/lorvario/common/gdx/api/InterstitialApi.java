/*
 * Interstitial ad contract: check readiness, show or pre-cache an ad, each with and without an app
 * id.
 */
package lorvario.common.gdx.api;

public interface InterstitialApi extends Api {

	public boolean interstitialReady(String appId);

	public boolean interstitialReady();

	public void showInterstitial(String appId);

	public void showInterstitial();

	public void cacheInterstitial(String appId);

	public void cacheInterstitial();

}
