package lorvario.util.lang.event;

public class EventHelper {

    /**
     * Prefix of the event ids declared by the given type: its full name and a dot, so ids of
     * different types never collide.
     */
    public static String getEventPrefix(Class<?> type) {
        return type.getName() + ".";
    }
}
