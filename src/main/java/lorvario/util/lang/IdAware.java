/*
 * Gives objects an identifier and offers a helper that indexes a list of such objects by id into a
 * map, with selectable handling of repeated ids.
 */
package lorvario.util.lang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IdAware<T> {

    public T getId();

    public static class Impl<T> implements IdAware<T> {

        public T id;

        public T getId() {
            return id;
        }

        public void setId(T id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return String.format("%s, id=%s", getClass().getSimpleName(), id);
        }

        public static <K, V extends IdAware<K>> Map<K, V> map(List<V> list, boolean allowDuplicates, boolean replaceDuplicates, Map<K, V> to) {
            if (to == null) {
                // The capacity is 1.3 times the list size, so the map stays below the default load
                // factor for the initial entries.
                to = new HashMap<K, V>((int)(list.size() * 1.3f));
            }
            // The three duplicate policies work like this for ids [1, 1]: by default the second
            // item throws; with allowDuplicates only, the first item is kept; with both flags set,
            // the last item wins.
            boolean overWriteDuplicates = allowDuplicates && replaceDuplicates;
            for (V item : list) {
                K id = item.getId();
                // With overwriting enabled, the containsKey lookup is not needed, because a plain
                // put already leaves the last item for each id.
                if (overWriteDuplicates) {
                    to.put(id, item);
                    continue;
                }

                boolean duplicate = to.containsKey(id);
                if (duplicate) {
                    if (allowDuplicates) {
                        if (replaceDuplicates) {
                            to.put(id, item);
                        }
                        // else - stay silent
                    } else {
                        throw new RuntimeException("Duplicate key: " + item.getId());
                    }
                } else {
                    to.put(id, item);
                }
            }
            return to;
        }

        public static <K, V extends IdAware<K>> Map<K, V> map(List<V> list) {
            return map(list, false, false, null);
        }

    }

}
