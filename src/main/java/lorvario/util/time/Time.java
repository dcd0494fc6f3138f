/*
 * Declares a clock with current time, step, reset and update to a new time, plus a registry of
 * listeners; Listener.Adapter supplies empty callbacks.
 */
package lorvario.util.time;

import lorvario.util.lang.registry.Registry;

public interface Time {
    interface Listener {

        class Adapter implements Listener {

            @Override
            public void reset(Time time) {
            }

            @Override
            public void update(Time time) {
            }
        }

        void reset(Time time);

        void update(Time time);
    }

    float getDt();

    float getTime();

    Registry<Listener> listeners();

    void resetTime();

    float update(float newTime);
}
