package lorvario.context.impl.layout;

/**
 * A view of a layout file, found by its id; ref names another view to use instead.
 */
public interface View {

    String getId();

    void setId(String id);

    String getRef();
}
