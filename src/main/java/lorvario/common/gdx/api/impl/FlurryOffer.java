/*
 * Holds one offer with its image bytes and orders offers by price, highest first.
 */
package lorvario.common.gdx.api.impl;

public class FlurryOffer implements Comparable<FlurryOffer> {
	public long id;

	public String name;

	public int price;

	public String description;

	public byte[] imageData;

	@Override
	public int compareTo(FlurryOffer that) {
		// Prices of 50 and 30 compare to -20, so the 50 offer sorts first.
		return that.price - this.price;
	}

}
