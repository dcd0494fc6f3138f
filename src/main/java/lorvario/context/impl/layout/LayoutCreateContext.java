/*
 * Carries the data for one layout build (application context, bean, bean id, resolved view, target
 * container and owning manager) from ContextLayoutManager into its processLayoutContext. The
 * manager sets all fields but the container when it creates the object, and sets the container
 * afterwards.
 */
package lorvario.context.impl.layout;

import lorvario.context.IContext;
import lorvario.util.lang.ReflectionXmlStringViewAdapter;

/**
 * Stuff for layout creation process
*/
public class LayoutCreateContext<C, V extends View> extends ReflectionXmlStringViewAdapter {
    IContext appContext;

    public Object bean;

    public String beanId;

    /**
     * Null until the manager sets it, from getContainer on the event path or from the caller's
     * argument in createLayout.
     */
    public C container;

    ContextLayoutManager<C, V> layoutManager;

    public V view;

    public ContextLayoutManager<C, V> getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(ContextLayoutManager<C, V> layoutManager) {
        this.layoutManager = layoutManager;
    }


    public String getBeanId() {
        return beanId;
    }

    public void setBeanId(String id) {
        this.beanId = id;
    }

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    public IContext getAppContext() {
        return appContext;
    }

    public void setAppContext(IContext context) {
        this.appContext = context;
    }

    public C getContainer() {
        return container;
    }

    public void setContainer(C container) {
        this.container = container;
    }


    public V getView() {
        return view;
    }

    public void setView(V view) {
        this.view = view;
    }


}
