/*
 * Builds layouts for beans as the container creates them: on each after-create event it looks up a
 * view by bean id or class simple name. If none is found and the class has the Layout annotation,
 * it loads the class's .layout.xml resource. It then fills a LayoutCreateContext, asks the
 * subclass for a container through getContainer, and passes the context to processLayoutContext.
 * After that it notifies beans that implement LayoutListener. The views map is shared: loadLayout
 * fills it and rejects duplicate ids, and findView reads it. createLayout follows the same path
 * with a container from the caller. Event handling starts only if setContext ran before init.
 */
package lorvario.context.impl.layout;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.io.IOHelper;
import lorvario.util.io.KryoBeanFactory;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.SystemHelper;
import lorvario.util.time.TimeLog;
import lorvario.xstream.impl.XStream;

/**
 * Manages Bean layouts by delegating layout creation to concrete bridge methods.
 * Layout definition file (.layout.xml in resources) may have multiple views definitions,
 * which are stored in {@link #views}.
 * Layout definition file of an annotated bean class is loaded on bean creation
 * by {@link #loadLayout(String, lorvario.util.lang.Callable.CRP)}
 * Template methods:
 * <ul>
 * <li>{@link #processLayoutContext(LayoutCreateContext)}</li>
 * <li>{@link #getContainer(LayoutCreateContext)}</li>
 * </ul>
 *
 */
public abstract class ContextLayoutManager<C, V extends View> extends GenericBean implements IContextAware {

    // consts ///////////////////////////////////////////////

    public static final String LAYOUT_RESOURCE_SUFFIX = ".layout.xml";

    /**
     * Computed once when the class loads and passed as the fallback format to IOHelper.getFormat
     * and getResource.
     */
    private static final String DEFAULT_FORMAT = SystemHelper.platformPreferredFormat();

    // fields /////////////////////////////////////

    IContext context;

    /**
     * View definitions
     */
    Map<String, V> views = new HashMap<String, V>();

    // properties ////////////////////////////////////

    public IContext getContext() {
        return context;
    }

    @Override
    public void setContext(IContext context) {
        this.context = context;
    }


    // events //////////////////////////////////////////


    @Override
    public void init() {
        super.init();
        if (log.isDebugEnabled()) {
            log.debug("Initializing " + this);
        }
        // Without a context at init time the manager never gets events, so no layout is built
        // automatically.
        if (context != null) {
            context.addEventConsumer(this);
        }
    }

    @Override
    public void destroy() {
        if (context != null) {
            context.removeEventConsumer(this);
        }
        super.destroy();
    }


    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        // as soon as bean created try to find layout bean class
        if (event.is(IContext.EVENT_AFTER_BEAN_CREATE)) {
            // Arg 0 is the bean id and arg 1 the bean; beanId is final because the anonymous
            // callback below captures it.
            final String beanId = (String) event.getArg(0);
            Object bean = event.getArg(1);
            // failOnViewMissing is false, so beans without a view pass through with a null result
            // instead of an exception.
            V view = findView(beanId, bean, false);

            // A class resource is loaded only when no view matched by id or simple name and the
            // bean's class has the Layout annotation.
            if (view == null && bean!= null && ReflectHelper.getAnnotation(bean.getClass(), Layout.class) != null) {
                String beanClassLayoutResourcePath = IOHelper.getClasspathResource( bean.getClass(), LAYOUT_RESOURCE_SUFFIX);
                // Rewrites each loaded view's id to the bean id before it is registered, so the
                // later lookup by beanId finds it; a second view in the same resource would get
                // the same id and make loadLayout throw.
                Callable.CRP<V, V> callback = new Callable.CRP<V, V>() {
                    @Override
                    public V call(V x) {
                        x.setId(beanId);
                        return x;
                    }
                };
                try {
                    loadLayout(beanClassLayoutResourcePath, callback);
                } catch (Exception e) {
                    // A missing resource, seen as a FileNotFoundException root cause, leaves the
                    // bean without a layout; any other failure goes to LangHelper.handleRuntime.
                    if (!(LangHelper.getRootCause(e)  instanceof FileNotFoundException) ) {
                        LangHelper.handleRuntime(e);
                    }
                }
                // Looks up by id only (bean null) to pick up the view that was just registered
                // under the bean id.
                view = findView(beanId, null, false);
            }
            if (view != null) {
                LayoutCreateContext<C, V> createCtx = createLayoutContext(beanId, bean, view);
                C container = getContainer(createCtx);
                // A null container from the subclass skips layout processing and the listener call
                // for this bean.
                if (container != null) {
                    createCtx.setContainer(container);
                    processLayoutContext(createCtx);
                    if (bean instanceof LayoutListener) {
                        ((LayoutListener)bean).layoutCreated(bean);
                    }
                }
            }
        }
    }

    // public api //////////////////////////////////////////

    public final void createLayout(String beanId, Object bean, C container) {
        // Unlike the event path, a missing view fails at once with a NullPointerException, and the
        // caller's container is used in place of getContainer.
        LayoutCreateContext<C, V> createCtx = createLayoutContext(beanId, bean, findView(beanId, bean, true));
        createCtx.setContainer(container);
        processLayoutContext(createCtx);
        if (bean instanceof LayoutListener) {
            ((LayoutListener)bean).layoutCreated(bean);
        }
    }


    /**
     * Load resource containing layout definition.
     * @param resource layout resource classpath url
     * @param callback called for each loaded view before it is registered, may be null
     */
    public void loadLayout(String resource, Callable.CRP<V, V> callback) {

        if (TimeLog.enabled()) {
            TimeLog.begin("loadLayout:" + resource);
        }

        try {
            // The format is read from the path given by the caller, before getResource replaces
            // resource.
            String format = IOHelper.getFormat(resource, DEFAULT_FORMAT);
            resource = IOHelper.getResource(resource, DEFAULT_FORMAT);

            if (isDebugEnabled()) {
                debug("About to load layout from resource: " + resource);
            }

            List<V> loadedViews;
            if ("xml".equals(format)) {
                loadedViews = parseXmlLayout(resource);
            } else if ("kryo".equals(format)) {
                loadedViews = readKryoLayout(resource);
            } else {
                throw new IllegalArgumentException("Unexpected layout resource format: "+resource);
            }

            for(V view : loadedViews) {
                if (callback != null) {
                    callback.call(view);
                }
                // The duplicate check runs after the callback, so it compares the rewritten ids;
                // views put earlier in the same loop stay registered when it throws.
                if (views.get(view.getId()) != null) {
                    throw new RuntimeException("Layout with id '" + view.getId() + "' already loaded");
                }
                views.put(view.getId(), view);
            }
        } finally {
            // Runs even when loading fails, so every TimeLog.begin above gets its end.
            if (TimeLog.enabled()) {
                TimeLog.end();
            }
        }
    }

    public void loadLayout(String resource) {
        loadLayout(resource, null);
    }


    // private /////////////////////////////////////

    private List<V> readKryoLayout(String resource) {
        // Raw cast of the deserialized ArrayList; its element types are not checked here.
        return (List) KryoBeanFactory.getInstance().readObject(ArrayList.class, resource);
    }

    private List<V> parseXmlLayout(String resource) {
        XStream xStream = new XStream();
        configureXStream(xStream);
        xStream.parse(resource);

        List<V> ret = new ArrayList<V>();
        for(Object o : xStream.getObjects()) {
            // Every parsed object is cast to View, so any other object in the resource raises a
            // ClassCastException.
            View view = (View)o;
            ret.add((V)view);
        }
        return ret;
    }

    /**
     * Subclasses can override this to adjust the XStream instance before each parse; the base
     * leaves it unchanged.
     */
    public void configureXStream(XStream xStream) {
        // default base implementation does nothing
    }

    /**
     * Tries the id first, then the bean class's simple name, then follows the view's ref
     * recursively, with a null bean so refs match by id only. Example: bean id mainEditor of class
     * Editor, views {Editor: v1 with ref base, base: v2}: no mainEditor entry, Editor gives v1,
     * ref gives v2, and v2 is returned.
     */
    private V findView(String id, Object bean, boolean failOnViewMissing) {
        V view = views.get(id);
        // lookup class simple name
        if (view == null && bean != null) {
            view = views.get(bean.getClass().getSimpleName());
        }
        if (failOnViewMissing && view == null) {
            throw new NullPointerException("No such view: " + id);
        }
        if (view != null && view.getRef() != null) {
            view = findView(view.getRef(), null, failOnViewMissing);
        }
        return view;
    }

    /**
     * Fills everything except the container, which each caller sets afterwards.
     */
    private LayoutCreateContext<C, V> createLayoutContext(String beanId, Object bean, V view) {
        LayoutCreateContext<C, V> createCtx = new LayoutCreateContext<C, V>();
        createCtx.setAppContext(getContext());
        createCtx.setBean(bean);
        createCtx.setBeanId(beanId);
        createCtx.setView(view);
        createCtx.setLayoutManager(this);
        return createCtx;
    }

    // protected ////////////////////////////////////////


    protected abstract void processLayoutContext(LayoutCreateContext<C, V> createCtx);

    /**
     * Used only on the event path; a null result there means no layout is built for that bean.
     */
    public abstract C getContainer(LayoutCreateContext<C, V> createCtx);

}
