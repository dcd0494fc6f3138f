/*
 * A plain clock: update adds dt to time, records dt and passes itself to every listener, returning
 * the new time. resetTime zeroes time and dt but keeps the listeners.
 */
package lorvario.util.time.impl;

import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.time.Time;

public class TimeImpl implements Time {

	public float dt;

	public float time;

	Registry<Listener> listeners = new RegistryImpl<Listener>();

	public float getTime() {
		return time;
	}

	public float getDt() {
		return dt;
	}

	public float update(float dt) {
		float time = this.time;
		this.dt = dt;
		this.time = time + dt;

		if (!listeners.isEmpty()) {
			for (Listener listener : listeners) {
				listener.update(this);
			}
		}

		return this.time;
	}

	public Registry<Listener> listeners() {
		return listeners;
	}

	public void resetTime() {
		this.time = 0;
		this.dt = 0;
	}
}
