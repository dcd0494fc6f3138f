/*
 * Records nested, per-thread timing events as trees and renders them as an HTML timeline, written
 * to a file or an HTTP response. A lazily created singleton holds all state: each thread gets a
 * synthetic root event on first use, begin nests a new event under the thread's current one, and
 * end moves the thread back to that event's parent. Times are System.nanoTime nanoseconds, shown
 * relative to the first root ever created. begin and end don't consult the enabled flag.
 */
package lorvario.util.time;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ReflectionXmlStringViewAdapter;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class TimeLog implements HttpHandler {

    public static class Event extends ReflectionXmlStringViewAdapter {
        public String data;
        public long beginTime;
        public long endTime;

        public transient List<Event> events;

        public transient Event parent;

        public String threadName;

        {
            // Every event is stamped at construction, so a root's begin time is when its thread
            // first logged.
            beginTime = System.nanoTime();
        }

        /**
         * A root is 0 and its direct children are 1; the export uses this for the CSS class
         * b<depth>.
         */
        public int depth() {
            return parent == null ? 0 : parent.depth() + 1;
        }

        public long duration() {
            // An endTime of 0 marks an event still open, giving -1.
            return endTime == 0 ? -1 : endTime - beginTime;
        }

        /**
         * Returns the sibling after this one in the parent's list, or null for a root or the last
         * child.
         */
        public Event getNext() {
            Event next = null;
            if (parent != null) {
                int index = parent.events.indexOf(this);
                if (index < parent.events.size() - 1) next = parent.events.get(index + 1);
            }
            return next;
        }

        /**
         * Climbs the ancestors until one has a following sibling; a root yields null.
         */
        public Event getAnyNext() {
            Event next = null;
            if (parent == null) {
                return null;
            }

            next = getNext();
            if (next == null) {
                next = parent.getAnyNext();
            }
            return next;
        }

        public Event getPrev() {
            Event prev = null;
            // Requires a parent; calling it on a root dereferences a null parent.
            int index = parent.events.indexOf(this);
            if (index > 0) prev = parent.events.get(index - 1);
            return prev;
        }

        public long getTimeGapBefore() {
            // -1 for a root; otherwise the gap since the previous sibling ended, or since the
            // parent began when this is the first child.
            return parent == null ? -1 : getPrev() != null ? beginTime - getPrev().endTime : beginTime - parent.beginTime;
        }

        /**
         * Gap to the next sibling's begin, else to the parent's next sibling's begin, else -1.
         */
        public long getTimeGapAfter() {
            long v = -1;
            if (parent != null) {
                if (getNext() != null) {
                    v = getNext().beginTime - endTime;
                } else if (parent.getNext() != null) {
                    v = parent.getNext().beginTime - endTime;
                }
            }
            return v;
        }

        public long getRelativeBeginTime() {
            // Relative to the first root created, so at least one begin must have run.
            return beginTime - instance.firstEvent.beginTime;
        }

        public long getRelativeEndTime() {
            return endTime - instance.firstEvent.beginTime;
        }

        public long getDuration() {
            return endTime == 0 ? -1 : endTime - beginTime;
        }
    }

    private static final String EOL = "\r\n";
    static TimeLog instance;
    boolean enabled;
    /**
     * First root ever created; its begin time is the origin for all relative times and is reset by
     * clear.
     */
    Event firstEvent;
    /**
     * One synthetic root per thread, in order of first use; its children are that thread's
     * top-level events.
     */
    List<Event> rootEvents = new ArrayList<Event>();

    /**
     * Innermost open event of each thread, or its root when none is open.
     */
    Map<Thread, Event> threadEventMap = new HashMap<Thread, Event>();
    /**
     * At 5 px per ms a 100 ms tick is 500 px wide.
     */
    int pixelsPerMs = 5;

    DecimalFormat format0 = new DecimalFormat("###,###,##0");
    DecimalFormat format1 = new DecimalFormat("0.0");
    DecimalFormat format2 = new DecimalFormat("0.00");
    DecimalFormat format3 = new DecimalFormat("0.000");
    DecimalFormat format4 = new DecimalFormat("0.0000");

    private TimeLog() {
    }
    
    public static final TimeLog getInstance() {
        if (instance == null) instance = new TimeLog();
        return instance;
    }

    public static Event begin(String data) {
        return getInstance().beginEvent(data);
    }

    synchronized Event beginEvent(String data) {
        Thread currentThread = Thread.currentThread();
        Event parent = threadEventMap.get(currentThread);
        // First call from this thread: create its root, and make it firstEvent if none exists yet.
        if (parent == null) {
            parent = new Event();
            if (firstEvent == null) {
                firstEvent = parent;
            }
            parent.threadName = currentThread.getName();
            rootEvents.add(parent);
        }
        Event event = new Event();
        event.threadName = Thread.currentThread().getName();
        event.data = data;
        event.parent = parent;
        if (parent.events == null) {
            parent.events = new ArrayList<Event>();
        }
        parent.events.add(event);
        // The new event becomes current, so the next begin on this thread nests under it.
        threadEventMap.put(currentThread, event);
        return event;
    }

    public static Event end(Event event) {
        return getInstance().endEvent(event);
    }

    public static Event end() {
        return getInstance().endCurrentEvent();
    }

    synchronized Event endEvent(Event event) {
        Thread currentThread = Thread.currentThread();
        Event currentEvent = threadEventMap.get(currentThread);
        // If the given event is not the caller's current one, look for a thread whose current
        // event it is; a null event simply ends the caller's current event.
        if (currentEvent != event) {
            // the event may belong to another thread
            for (Map.Entry<Thread, Event> entry : threadEventMap.entrySet()) {
                if (entry.getValue() == event) {
                    currentThread = entry.getKey();
                    currentEvent = entry.getValue();
                    break;
                }
            }
        }

        assert event == null || event.equals(currentEvent) : "Expected event: " + event + ", actual: " + currentEvent;

        currentEvent.endTime = System.nanoTime();
        assert currentEvent.parent != null;
        // Moving back to the parent lets the next begin on that thread become a sibling of the
        // ended event.
        threadEventMap.put(currentThread, currentEvent.parent);
        return currentEvent;
    }

    Event endCurrentEvent() {
        return endEvent(null);
    }

    /**
     * Flattens the tree depth-first in pre-order without the event itself, e.g. root[A[B], C]
     * gives A, B, C.
     */
    public static List<Event> asList(Event event, List<Event> list) {
        if (list == null) {
            list = new ArrayList<Event>();
        }
        if (event.events != null) {
            for (Event e : event.events) {
                list.add(e);
                if (!LangHelper.isEmpty(e.events)) {
                    asList(e, list);
                }
            }
        }
        return list;
    }

    public synchronized Writer exportHtml(Writer writer) throws IOException {
        final String THREAD_HEIGHT = "420px";
        final String PROGRESSBAR_HEIGHT_SIZE = "384";
        final int MAX_DEPTH = 12;

        writer.append("<style>");
        writer.append(EOL);

        writer.append(".thread {position: relative; height: ").append(THREAD_HEIGHT).append("}");
        writer.append(EOL);
        writer.append(".t {position: absolute; top: ").append("388").append("px; border-left: 1px solid #000000; border-bottom: 1px solid #000000; font-family: serif; font-size: 12px;}").append(EOL);
        writer.append(".b {position: absolute; border: 1px solid #000000; font-family: serif; font-size: 12px; word-wrap: break-word;}").append(EOL);
        // Defines one style per depth, each 32 px lower and shorter and a little darker: depth 0
        // sits at top 0 with height 384, depth 1 at 32 with height 352.
        for (int i = 0; i < MAX_DEPTH; i++) {
            int topv = i * 8 * 4;
            writer.append(".b").append(String.valueOf(i)).append(" {top: ").append(String.valueOf(topv)).append("px; height: ").append(String.valueOf(
                    Integer.valueOf(PROGRESSBAR_HEIGHT_SIZE) - topv)).append("px; background-color: rgb(").append(
                    String.valueOf(230 - i * 7)).append(',').append(String.valueOf(255 - i * 8)).append(',').append(
                    String.valueOf(230 - i * 7)).append(");}");
            writer.append(EOL);
        }
        writer.append("</style>");
        writer.append(EOL);
        writer.append(new Date().toString()).append("<br>");
        writer.append(EOL);
        for (Event rootEvent : instance.rootEvents) {
            writer.append("<div class=\"thread\">");
            writer.append("<strong>").append(rootEvent.threadName).append("</strong>");
            writer.append(EOL);
            writer.append("<div>");
            writer.append(EOL);
            List<Event> eventList = asList(rootEvent, null);
            for (Event event : eventList) {
                // An open event has duration -1, which truncates to 0 ms and so 0 px.
                int w = toPixels(event.duration());
                String title = event.data + " (" + formatTime(event.getRelativeBeginTime()) + " : " + formatTime(event.duration()) + ")";
                // Labels only bars wider than 40 px, which at 5 px/ms means at least 9 whole ms: 8
                // ms gives exactly 40 px and shows "...".
                String data = w > 40 ? event.data + "<br>" + formatTime(event.getRelativeBeginTime()) + " : " + formatTime(event.duration()) : "...";

                writer.append("<div title=\"").append(title).append("\" class='b b").append(String.valueOf(event.depth())).append("' style='left: ").append(String.valueOf(toPixels(event.getRelativeBeginTime()))).append("px; width: ").append(String.valueOf(w)).append("px'>").append(data).append("</div>");
                writer.append(EOL);
            }
            writer.append("</div>");
            writer.append(EOL);

            writer.append("<div>");
            writer.append(EOL);
            int duration = 0;
            if (!eventList.isEmpty()) {
                Event last = eventList.get(eventList.size() - 1);
                // The axis length comes from the last event in pre-order, using its begin time if
                // it is still open, in whole ms.
                duration = (int) ((last.endTime > 0 ? last.getRelativeEndTime() : last.getRelativeBeginTime()) / 1000000);
            }
            // One tick every 100 ms, e.g. 250 ms gives ticks at 0, 100 and 200.
            for (int i = 0; i < duration; i += 100) {
                writer.append("<div class='t' style='width: "+String.valueOf(pixelsPerMs*100)+"px; left: "+ String.valueOf(pixelsPerMs * i) +"'>" + String.valueOf(i) + "</div>");
                writer.append(EOL);
            }
            writer.append("</div>");
            writer.append(EOL);

            writer.append("</div>");
            writer.append(EOL);
        }
        return writer;
    }

    private int toPixels(long time) {
        // Truncates to whole milliseconds before scaling, so 2.7 ms becomes 2 ms and then 10 px.
        return (int) (time / 1000000 * pixelsPerMs);
    }
    
    /**
     * Converts nanoseconds to milliseconds with fewer decimals as values grow: 1.5e9 ns gives
     * "1,500", 2.5e8 gives "250.0", 5e5 gives "0.5000".
     */
    private String formatTime(long time) {
        if (time > 1000000000) {
            return format0.format(time / 1000000d);
        } else if (time > 100000000) {
            return format1.format(time / 1000000d);
        } else if (time > 10000000) {
            return format2.format(time / 1000000d);
        } else if (time > 1000000) {
            return format3.format(time / 1000000d);
        } else {
            return format4.format(time / 1000000d);
        }
    }

    public void exportHtml(String file) throws IOException {
        Writer writer = IOHelper.bufferedWriter(IOHelper.getFile(file));
        // The returned writer is the one passed in, so closing it closes the file.
        IOHelper.safeClose(exportHtml(writer));
    }

    public static boolean enabled() {
        return getInstance().isEnabled();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Keeps the roots and the per-thread map but drops their children and restamps them; since
     * firstEvent is a root, relative times restart from now. Each root's list was created in
     * beginEvent, so it is never null here.
     */
    public synchronized void clear() {
        for (Event event : rootEvents) {
            event.events.clear();
            event.beginTime = System.nanoTime();
        }
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response) throws IOException {
        exportHtml(response.writer());
    }
}
