package lorvario.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * Dynamic proxy of an interface that hands calls on to a target. Without a target every call is
 * only logged (at logPriority) and answers the default value of its return type.
 */
public class DefaultProxy<T> implements InvocationHandler {

    public Class<T> iface;
    public T target;
    public int logPriority = Log.DEBUG;
    protected Log log = LogFactory.getLog(this);

    @SuppressWarnings("unchecked")
    public T createProxy() {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, this);
    }

    public static <T> T createProxy(Class<T> iface, int logPriority) {
        DefaultProxy<T> handler = new DefaultProxy<T>();
        handler.iface = iface;
        handler.logPriority = logPriority;
        return handler.createProxy();
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
        if (m.getDeclaringClass() == Object.class) {
            if (m.getName().equals("equals")) {
                return proxy == args[0];
            }
            if (m.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (m.getName().equals("toString")) {
                return getClass().getSimpleName() + "(" + iface.getName() + ")";
            }
        }
        if (target == null) {
            if (log.isEnabled(logPriority)) {
                log.log(logPriority, iface.getSimpleName() + "." + m.getName() + java.util.Arrays.toString(args), null);
            }
            Class<?> r = m.getReturnType();
            return r.isPrimitive() && r != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(r, 1), 0) : null;
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }
}
