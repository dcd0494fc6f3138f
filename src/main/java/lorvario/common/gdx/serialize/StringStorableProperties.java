/*
 * Storable properties keyed by String, backed by an ArrayMap from String keys to Object values.
 */
package lorvario.common.gdx.serialize;

import lorvario.util.lang.arraymap.ArrayMap;

public class StringStorableProperties extends AbstractStorableProperties<String> {

    public StringStorableProperties() {
        super(new ArrayMap<String, Object>(String.class, Object.class));
    }

}
