package lorvario.context;

/**
 * No bean with the given id, or of the given type, in the context.
 */
public class BeanNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BeanNotFoundException(String id) {
        super("Bean not found: " + id);
    }

    public BeanNotFoundException(Class<?> type) {
        super("Bean not found for type: " + type);
    }
}
