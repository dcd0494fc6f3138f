/*
 * Analytics contract: log plain, parameterised and timed events, end timed ones by name, report
 * errors by message, Throwable or id triple, and list or accept offers for a currency.
 */
package lorvario.common.gdx.api;

import java.util.List;
import java.util.Map;

import lorvario.common.gdx.api.impl.FlurryOffer;

public interface FlurryApi {

	void endTimedEvent(String name);

	void logEvent(String eventId, Map<String, String> params);

	void logEvent(String eventId);

	void logEvent(String eventId, boolean timed);

	void logEvent(String eventId, Map<String, String> params, boolean timed);

	void logError(String errorMessage);

	void logError(Throwable e);

	void onError(String errorId, String message, String errorClass);

	List<FlurryOffer> getOffers(String currencyOffer);

	void acceptOffer(FlurryOffer offer, String currencyId, int balance);

}
