/*
 * Accumulates repeated wall-clock timings per string key in static, unsynchronized state: begin
 * starts or restarts a key's timer, end adds the elapsed nanoseconds to its minimum, maximum,
 * total and count, and print writes one line per key to standard output.
 */
package lorvario.util.time;

import lorvario.util.lang.arraymap.ArrayMap;

public class RecurrentTimeLog {

    private static final ArrayMap<String,Event> events = new ArrayMap<String, Event>(String.class, Event.class, false, 16);
    public static long invokeCount = 0;

    public static void begin(String data) {
        invokeCount++;
        Event event = events.get(data);
        if (event == null) {
            events.put(data, event = new Event(data));
        }
        event.start();
    }

    /**
     * Precondition: begin was called earlier with the same key.
     */
    public static void end(String data) {
        Event event = events.get(data);
        event.end();
    }

    public static void print() {
        StringBuilder sb = new StringBuilder();
        sb.append("InvokeCount ").append(invokeCount).append('\n');
        // Stops at the first null slot of the values array.
        for (Event event : events.values) {
            if (event == null) break;
            sb.append(event).append('\n');
        }
        System.out.println("RecurrentTimeLog.print() " + sb.toString());
    }

    public static class Event {
        public String data;
        public long maxTime;
        /**
         * Starts at Long.MAX_VALUE so the first end always replaces it.
         */
        public long minTime = Long.MAX_VALUE;
        public long totalTime;
        public long startTime;
        public long count = 0;

        public Event(String data) {
            this.data = data;
        }

        public void start() {
            startTime = System.nanoTime();
        }

        public void end() {
            long t = System.nanoTime() - startTime;
            if (t < minTime) minTime = t;
            if (t > maxTime) maxTime = t;
            totalTime += t;
            count++;
        }

        @Override
        public String toString() {
            // The average uses integer division, e.g. a total of 10 over a count of 3 gives 3, and
            // it shows 0 before any end.
            return "Event [data=" + data + ", minTime=" + minTime + ", maxTime=" + maxTime + " average "
                    + (count == 0 ? 0 : totalTime/ count) + "]";
        }
    }
}
