package lorvario.util.lang;

import java.util.List;

public abstract class AbstractIdEntity extends AbstractEntity implements IdAware<String> {

    private static final long serialVersionUID = 1L;

    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The first entity with the given id, or null.
     */
    public static <T extends AbstractIdEntity> T findEntity(List<T> list, String id) {
        if (list != null) {
            for (T e : list) {
                if (e.id == null ? id == null : e.id.equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }
}
