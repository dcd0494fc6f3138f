/*
 * Store billing backend contract: fetch product info, buy with a consume flag, and check
 * persistent ownership.
 */
package lorvario.common.gdx.api;

public interface IPaymentProvider {

	public void getInfo(final String[] productIds);

	public void buyItem(String productId, boolean consume);

	public boolean hasPersistenItem(String productId);

}
