/*
 * Storable properties keyed by Short, backed by an ArrayMap from Short keys to Object values.
 */
package lorvario.common.gdx.serialize;

import lorvario.util.lang.arraymap.ArrayMap;

public class ShortStorableProperties extends AbstractStorableProperties<Short> {
    public ShortStorableProperties() {
        super(new ArrayMap<Short, Object>(Short.class, Object.class));
    }
}
