/*
 * Memoizes a delegate factory by source, returning the stored bean for any source already seen.
 */
package lorvario.util.lang.bean.impl;

import java.util.HashMap;
import java.util.Map;

import lorvario.util.lang.bean.IBeanFactory;

public class ResultCachingBeanFactory<T, K> implements IBeanFactory<T, K> {

    protected IBeanFactory<T, K> delegate;

    protected Map<K, T> cache = new HashMap<K, T>();

    public IBeanFactory<T, K> getDelegate() {
        return delegate;
    }

    public void setDelegate(IBeanFactory<T, K> delegate) {
        this.delegate = delegate;
    }

    public Map<K, T> getCache() {
        return cache;
    }

    public void setCache(Map<K, T> cache) {
        this.cache = cache;
    }

    public T createBean(K source) {
        T o = cache.get(source);
        // A null result is stored but still reads as a miss, so the delegate is called again for
        // that source every time.
        if (o == null) {
            o = delegate.createBean(source);
            cache.put(source, o);
        }
        return o;
    }

}
