package lorvario.util.lang.bean.impl;

import lorvario.util.lang.bean.IBeanFactory;
import lorvario.util.reflect.ReflectHelper;

/**
 * Transforms a source into the result of calling the named no-argument method on it.
 */
public class MethodCallTransformer<T, K> implements IBeanFactory<T, K> {

    protected String methodName;

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public T createBean(K source) {
        return ReflectHelper.<T>invokeMethod(source, methodName);
    }
}
