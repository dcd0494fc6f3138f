package lorvario.util.lang;

/**
 * Namespace of the small callback interfaces: C = call, R = returns a result, P = takes parameters.
 */
public interface Callable {

    public interface CR<R> {
        R call();
    }

    public interface CP<P> {
        void call(P p);
    }

    public interface CRP<R, P> {
        R call(P p);
    }

    public interface CP2<P1, P2> {
        void call(P1 p1, P2 p2);
    }
}
