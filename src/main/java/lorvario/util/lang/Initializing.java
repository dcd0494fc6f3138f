package lorvario.util.lang;

/**
 * Beans that the context initializes after their properties are set, and destroys with the context.
 */
public interface Initializing {

    public void init();

    public void destroy();
}
