package lorvario.context;

/**
 * Beans that get the context they live in, after their properties are set.
 */
public interface IContextAware {

    void setContext(IContext context);
}
