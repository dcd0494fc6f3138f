package lorvario.util.lang;

import java.io.Serializable;

/**
 * Base of the model, info and settings entities: public fields, printed by reflection.
 */
public abstract class AbstractEntity extends ReflectionXmlStringViewAdapter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Checked with assert; subclasses verify their invariants.
     */
    public boolean assertState() {
        return true;
    }
}
