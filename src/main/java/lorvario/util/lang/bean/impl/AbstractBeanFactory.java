/*
 * Template for bean factories that passes each source through an optional source transformer,
 * builds the bean in the subclass's instantiate, then passes the result through an optional result
 * transformer. Either transformer can be set directly or described by a string: a regex pattern
 * for the source, or a method name for the result. A transformer described by a string is built on
 * first use and kept in the field. Any exception from instantiate is rethrown as a runtime
 * failure.
 */
package lorvario.util.lang.bean.impl;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.IBeanFactory;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public abstract class AbstractBeanFactory<T, K> implements IBeanFactory<T, K> {

    protected Class<T> beanType;

    protected IBeanFactory<T, T> resultTransformer;
    protected String resultTransformerMethod;

    protected IBeanFactory<K, K> sourceTransformer;
    protected String sourceTransformerPattern;

    protected transient Log log = LogFactory.getLog(getClass());

    public IBeanFactory<K, K> getSourceTransformer() {
        return sourceTransformer;
    }

    public void setSourceTransformer(IBeanFactory<K, K> sourceTransformer) {
        this.sourceTransformer = sourceTransformer;
    }

    public String getSourceTransformerPattern() {
        return sourceTransformerPattern;
    }

    public void setSourceTransformerPattern(String sourceTransformerPattern) {
        this.sourceTransformerPattern = sourceTransformerPattern;
    }

    public IBeanFactory<T, T> getResultTransformer() {
        return resultTransformer;
    }

    public void setResultTransformer(IBeanFactory<T, T> resultTransformer) {
        this.resultTransformer = resultTransformer;
    }

    public String getResultTransformerMethod() {
        return resultTransformerMethod;
    }

    public void setResultTransformerMethod(String resultTransformerMethod) {
        this.resultTransformerMethod = resultTransformerMethod;
    }

    public void setBeanType(Class<T> beanType) {
        this.beanType = beanType;
    }

    protected T transformResult(T result) {
        // A transformer that was set directly wins, and the method name is only used to build one
        // when none is set. Once built, the transformer stays, so later changes to the name have
        // no effect.
        if (resultTransformer == null && resultTransformerMethod != null) {
            MethodCallTransformer<T, T> transformer = new MethodCallTransformer<T, T>();
            transformer.setMethodName(resultTransformerMethod);
            resultTransformer = transformer;
        }
        return resultTransformer != null ? resultTransformer.createBean(result) : result;
    }

    @SuppressWarnings("unchecked")
    protected K transformSource(K source) {
        if (sourceTransformer == null && sourceTransformerPattern != null) {
            RegexTransformer transformer = new RegexTransformer();
            transformer.setPattern(sourceTransformerPattern);
            sourceTransformer = (IBeanFactory<K, K>) transformer;
        }
        return sourceTransformer != null ? sourceTransformer.createBean(source) : source;
    }

    /**
     * Final, so every subclass keeps the order transform source, instantiate, transform result.
     * The failure message shows the source after it was transformed.
     */
    public final T createBean(K source) {
        source = transformSource(source);
        T bean = null;
        try {
            bean = instantiate(source);
        } catch (Exception e) {
            LangHelper.throwRuntime("Failed to create bean from source: " + source, e);
        }
        return transformResult(bean);
    }

    public Class<T> getBeanType() {
        return beanType;
    }

    /**
     * Builds the bean from the already transformed source and may throw any exception, which
     * createBean wraps.
     */
    protected abstract T instantiate(K source) throws Exception;

}
