/*
 * Offer accrual contract: send an offers request as bytes with a device id, register and read a
 * user id, and try to fetch accruals, with event names for accruals received or not.
 */
package lorvario.common.gdx.api;

import lorvario.util.lang.event.EventHelper;

public interface OfferRequestApi extends Api {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(OfferRequestApi.class);
	public static final String EVENT_ACCRUALS_RECEIVED = EVENT_PREFIX + "_ACCRUALS_RECEIVED";
	public static final String EVENT_ACCRUALS_NOT_RECEIVED = EVENT_PREFIX + "_ACCRUALS_NOT_RECEIVED";

	public static final int MAX_ATTEMPTS = 3;

	public static final int NEXT_ATTEMPT_DELAY = 10;

	public byte[] makeOffersRequest(byte[] buff, String deviceId, String... data);

	public String getUserId();

	public String register();

	public void tryToGetAccruals();
}
