package lorvario.context.impl;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.Callable;

/**
 * The context as a factory callback: a Class gives the bean of that type, anything else is taken as a bean id. Set where
 * beans are made on demand (DefaultScreenManager.screenFactory, ScreenStage.beanFactory).
 */
public class ContextBeanFactory implements Callable.CRP<Object, Object>, IContextAware {

    IContext context;

    @Override
    public void setContext(IContext context) {
        this.context = context;
    }

    @Override
    public Object call(Object key) {
        return key instanceof Class ? context.getBean((Class<?>) key) : context.getBean(String.valueOf(key));
    }
}
