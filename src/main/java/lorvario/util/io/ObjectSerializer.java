package lorvario.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an object to a stream in some export format.
 */
public interface ObjectSerializer {

    void serializeObject(Object object, OutputStream out) throws IOException;
}
