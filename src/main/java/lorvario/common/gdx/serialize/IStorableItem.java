package lorvario.common.gdx.serialize;

import java.io.IOException;

/**
 * One version of the data a SerializeHelper stores.
 */
public interface IStorableItem {
    void load(SerializeDataInput in) throws IOException;

    void save(SerializeDataOutput out) throws IOException;
}
