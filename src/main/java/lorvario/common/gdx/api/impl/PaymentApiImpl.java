package lorvario.common.gdx.api.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.api.SkuDetails;
import lorvario.util.lang.LangHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class PaymentApiImpl extends AbstractApi implements PaymentApi {
	private static final Log LOG = LogFactory.getLog(PaymentApiImpl.class);

	/**
	 * Price prefixes, chosen round-robin by the item's index.
	 */
	private static final String[] currensyEmulation = new String[] { "€", "$", "₪", "฿", "₴", "¥", "￥" };

	protected boolean isBillingSupported = true;

	@Override
	public boolean isBillingSupported() {
		return isBillingSupported;
	}

	public void setBillingSupported(boolean isBillingSupported) {
		this.isBillingSupported = isBillingSupported;
	}

	@Override
	public void requestPurchase(String item) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("request purchase: %s", item));
		}
	}

	@Override
	public void requestPurchase(String item, boolean consumable) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("request purchase: %s", item));
		}
	}

	@Override
	public void checkPersistentItem(String item) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("hasPersistentItem: %s", item));
		}
	}

	@Override
	public void requestInfo(String[] items) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("request info: %s", Arrays.toString(items)));
		}
		// A null or empty array fires no event.
		if (!LangHelper.isEmpty(items)) {
			fireTestSkuDetails(items);
		}
	}

	private void fireTestSkuDetails(String[] itemSkus) {
		// Indexes follow the order of the request, so the first sku gets index 0 and the first
		// symbol.
		List<SkuDetails> details = new ArrayList<SkuDetails>(itemSkus.length);
		int count = 0;
		for (String sku : itemSkus) {
			TestSkuDetails skuDetails = new TestSkuDetails(sku, count);
			details.add(skuDetails);
			count++;
		}

		fireEvent(EVENT_INFO_FEEDBACK, details);
	}

	static final class TestSkuDetails extends SkuDetails {

		public TestSkuDetails(String sku, int index) {
			this.sku = sku;
			this.description = "Generated test items " + index;
			this.title = "title " + index;
			this.type = "test";
			// E.g. index 8 with seven symbols gives 8 % 7 = 1, the second symbol; a random amount
			// below 100 with two decimals is appended, with a decimal comma replaced by a dot,
			// giving something like "12.34".
			this.price = currensyEmulation[(index % currensyEmulation.length)];
			this.price += String.format("%.2f", Math.random() * 100).replace(',', '.');
		}

	}
}
