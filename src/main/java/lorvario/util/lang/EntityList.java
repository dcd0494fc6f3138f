package lorvario.util.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity holding a list of entities (the root of a list info file).
 */
public class EntityList<T> extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public List<T> list = new ArrayList<T>();
}
