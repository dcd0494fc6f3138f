/*
 * Keeps time as a long count of millionths. Each update adds dt scaled by multiplier and divides
 * back to get the float time, so steps are summed in a long rather than in a float. It then
 * notifies the listeners the same way TimeImpl does.
 */
package lorvario.util.time.impl;

import lorvario.util.time.Time;

public class PreciseTimeImpl extends TimeImpl {

	public long multipliedTime;
	public long multiplier = 1000000;

	/* (non-Javadoc)
	 * @see lorvario.util.time.Time#update(float)
	 */
	public float update(float dt) {
		this.dt = dt;

		multipliedTime += (long) (multiplier * dt);

		this.time = (float) multipliedTime / (float) multiplier;

		if (!listeners.isEmpty()) {
			for (Time.Listener listener : listeners) {
				listener.update(this);
			}
		}

		return this.time;
	}

	/* (non-Javadoc)
	 * @see lorvario.util.time.Time#resetTime()
	 */
	@Override
	public void resetTime() {
		super.resetTime();
		// Must be cleared along with time, or the next update would rebuild time from the old
		// count.
		multipliedTime = 0;
	}

}
