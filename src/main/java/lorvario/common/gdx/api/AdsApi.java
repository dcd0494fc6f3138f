/*
 * Banner ad provider contract: check readiness, create the banner, set its size and alignment,
 * toggle downloading, and show or hide it, with default size and refresh constants.
 */
package lorvario.common.gdx.api;

public interface AdsApi extends Api {

	int BANNER_WIDTH_STANDART = 480;

	int BANNER_WIDTH_MIN = 320;

	int BANNER_HEIGHT_MIN = 53;

	int BANNER_HEIGHT_STANDART = 75;

	int BANNER_REFRESH_TIME_DEFAULT = 30000;

	public boolean bannerReady();

	public void createBanner();

	public void setBannerDimension(int width, int height);

	public void setBannerAlignment(int hAlign, int vAlign);

	public void stopBannerDownloading(boolean enable);

	public void showBanner();

	public void hideBanner();

}
