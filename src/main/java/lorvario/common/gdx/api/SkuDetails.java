package lorvario.common.gdx.api;

/**
 * Store information about one purchasable item, carried in PaymentApi.EVENT_INFO_FEEDBACK.
 */
public class SkuDetails {

	public String sku;

	public String type;

	public String price;

	public String title;

	public String description;

	public SkuDetails() {
	}

	public SkuDetails(String sku, String type, String price, String title, String description) {
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	@Override
	public String toString() {
		return "SkuDetails [sku=" + sku + ", type=" + type + ", price=" + price + ", title=" + title + "]";
	}
}
