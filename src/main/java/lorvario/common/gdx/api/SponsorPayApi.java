/*
 * Offer wall contract: start with an app id, open the store or an offer wall, open a
 * placement-based wall, load offers from a URL, return the current offers and signal launch.
 */
package lorvario.common.gdx.api;

import java.util.List;

import lorvario.common.gdx.api.impl.SponsorPayOffer;
import lorvario.util.lang.event.EventHelper;

public interface SponsorPayApi extends Api {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(SponsorPayApi.class);
	
	public static final String EVENT_REFRESH_SP_OFFERS = EVENT_PREFIX + "_EVENT_SP_OFFERS_REFRESHED";

	public String start(String appId);
	
	public void openStore(String appId);
	
	public void openOfferWall(boolean categorized, String appId);
	
	public void openSupersonicOfferWall(String placementName);
	
	public List<SponsorPayOffer> loadSponsorOffers(String url);
	
	public List<SponsorPayOffer> getSponsorPayOffers();
		
	public void onSposorPayLaunched();
}
