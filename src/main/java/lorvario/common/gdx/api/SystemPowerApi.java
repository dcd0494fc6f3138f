package lorvario.common.gdx.api;

public interface SystemPowerApi extends Api {

	/**
	 * Keeps device screen on even if phone gone in screensaver state.
	 */
	public static interface WakeLock {
	}

	/**
	 * The returned lock is the token to pass to releaseWakeLock.
	 */
	public WakeLock acquireWakeLock();

	public void releaseWakeLock(WakeLock wakeLock);
}
