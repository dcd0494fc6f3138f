/*
 * Interstitial contract plus the key name for an ad unit id.
 */
package lorvario.common.gdx.api;

public interface MoboqoApi extends InterstitialApi {
	
	public static final String MOBOQO_UNIT_ID = "moboqoAdUnitId";

}
