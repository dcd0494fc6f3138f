/*
 * Passes payment requests on as events to platform listeners after the base class has handled
 * them. A purchase made without a flag is consumable. An info request copies the SKU array into a
 * list and sends nothing when the array is empty.
 */
package lorvario.common.gdx.api.impl;

import java.util.ArrayList;
import java.util.List;

import lorvario.util.lang.LangHelper;

public class AndroidPaymentApiImpl extends PaymentApiImpl {

	@Override
	public void requestPurchase(String itemId) {
		requestPurchase(itemId, true);
	}

	@Override
	public void requestPurchase(String itemId, boolean consumable) {
		super.requestPurchase(itemId, consumable);

		fireEvent(EVENT_REQUEST_PURCHASE, itemId, consumable);
	}

	@Override
	public void checkPersistentItem(String itemId) {
		super.checkPersistentItem(itemId);
		fireEvent(EVENT_CHECK_PERSISTENT_ITEM, itemId);
	}

	@Override
	public void requestInfo(String[] skuIds) {
		// An empty SKU array fires no event at all.
		if (!LangHelper.isEmpty(skuIds)) {
			List<String> postItems = new ArrayList<String>(skuIds.length);
			for (String sku : skuIds) {
				postItems.add(sku);
			}
			fireEvent(EVENT_REQUEST_PURCHASE_INFO, postItems);
		}
	}

}
