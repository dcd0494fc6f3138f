/*
 * Defines the callback through which a unit passes events, plus a filtering base and a delegating
 * filter. Filtered.unitEvent calls accepts first and forwards to dispatch only on true. Delegate's
 * dispatch hands the event unchanged to the wrapped listener, so wrapping any listener in a
 * Delegate with a type array limits it to those event types.
 */
package lorvario.common.gdx.unit;

public interface UnitEventListener {
    void unitEvent(Unit sender, UnitEvent e);

    static abstract class Filtered implements UnitEventListener {
        /**
         * Only events of this types are accepted
         */
        public Class<? extends UnitEvent>[] eventTypes;


        @Override
        public void unitEvent(Unit sender, UnitEvent e) {
            if (accepts(sender, e))
                dispatch(sender, e);
        }

        protected boolean accepts(Unit sender, UnitEvent e) {
            // A null or empty type array accepts every event.
            if (eventTypes == null || eventTypes.length == 0)
                return true;

            for (Class<? extends UnitEvent> eventType : eventTypes) {
                // The class must match exactly: with eventTypes {A.class}, an event of a subclass
                // B of A is rejected.
                if (eventType == e.getClass())
                    return true;
            }
            return false;
        }

        protected abstract void dispatch(Unit sender, UnitEvent e);

        public static class Delegate extends Filtered {
            /**
             * Delegate event listener
             */
            public UnitEventListener delegate;
            static int counter = 0;

            public Delegate(UnitEventListener delegate, Class<? extends UnitEvent>[] eventTypes) {
                super();
                this.delegate = delegate;
                this.eventTypes = eventTypes;

                counter++;

            }

            @Override
            protected void dispatch(Unit sender, UnitEvent e) {
                delegate.unitEvent(sender, e);
            }
        }
    }
}
