package lorvario.common.gdx.api;

/**
 * Maps local time to pseudo-server time using the difference
 * captured from a known server time
 */
public class ServerTimeMapping {

	/** server minus client time difference */
	private final long diff;

	/**
	 * E.g. server 1000500 at local 1000000 gives a diff of 500; local 1002000 then maps to
	 * 1002500. Changing the local clock shifts every later result.
	 */
	public ServerTimeMapping(long serverTime) {
		diff = serverTime - System.currentTimeMillis();
	}

	public long getServerTime() {
		return System.currentTimeMillis() + diff;
	}
}
