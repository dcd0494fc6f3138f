package lorvario.context.impl.layout;

/**
 * Told when the layout of a bean has been created.
 */
public interface LayoutListener {

    void layoutCreated(Object bean);
}
