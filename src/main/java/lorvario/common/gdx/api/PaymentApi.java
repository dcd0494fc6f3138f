package lorvario.common.gdx.api;

import lorvario.util.lang.event.EventHelper;

public interface PaymentApi extends Api {

	/**
	 * Suffixes follow two styles. Some start with "_", others with "EVENT" and no separator. Both
	 * are part of the event strings, so renaming either style changes what listeners compare
	 * against.
	 */
	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(PaymentApi.class);
	// event to buy item
	public static final String EVENT_REQUEST_PURCHASE = EVENT_PREFIX + "_REQUEST_PURCHASE";
	// event to acquire item's informations
	public static final String EVENT_REQUEST_PURCHASE_INFO = EVENT_PREFIX + "EVENT_REQUEST_PURCHASE_INFO";
	// check if an item already persistent on user's account 
	public static final String EVENT_CHECK_PERSISTENT_ITEM = EVENT_PREFIX + "EVENT_CHECK_PERSISTENT_ITEM";
	// status of persistent item checking
	public static final String EVENT_HAS_PERSISTENT_ITEM = EVENT_PREFIX + "EVENT_HAS_PERSISTENT_ITEM";
	// payment status changes 
	public static final String EVENT_STATUS_PURCHASED = EVENT_PREFIX + "_STATUS_PURCHASED";
	public static final String EVENT_STATUS_CANCELLED = EVENT_PREFIX + "_STATUS_CANCELLED";
	public static final String EVENT_STATUS_REFUNDED = EVENT_PREFIX + "_STATUS_REFUNDED";
	// does user support this platform's in app billing system
	public static final String EVENT_BILLING_CHECKED = EVENT_PREFIX + "_BILLING_CHECKED";
	// information about item that user wants to buy
	public static final String EVENT_INFO_FEEDBACK = EVENT_PREFIX + "EVENT_INFO_FEEDBACK";
	public static final String EVENT_ERROR_OCCURED = EVENT_PREFIX + "EVENT_ERROR_OCCURED";
	public static final String EVENT_ERROR_BILLING_IS_NOT_SUPPORTED = EVENT_PREFIX + "EVENT_ERROR_BILLING_IS_NOT_SUPPORTED";

	public boolean isBillingSupported();

	/**
	 * Requests a payment for <i>itemId</i>.
	 * */
	@Deprecated
	void requestPurchase(String itemId);

	/**
	 * Overload with an explicit consume flag. checkPersistentItem looks up items by the same
	 * productId.
	 */
	void requestPurchase(String itemId, boolean consume);

	/**
	 * Checks backend if an item already persistent on user's account
	 * 
	 * @param itemId productId
	 * */
	void checkPersistentItem(String itemId);
	
	void requestInfo(String[] productIds);
}
