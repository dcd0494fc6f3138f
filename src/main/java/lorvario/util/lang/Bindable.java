package lorvario.util.lang;

/**
 * An object bound to one model at a time.
 */
public interface Bindable<T> {

    public void bind(T model);

    public void unbind();

    public T getModel();

    public static class Impl<T> implements Bindable<T> {

        protected T model;

        public void bind(T model) {
            this.model = model;
            afterBind();
        }

        /**
         * Called after a model is bound.
         */
        protected void afterBind() {
        }

        public void unbind() {
            model = null;
        }

        public T getModel() {
            return model;
        }
    }
}
