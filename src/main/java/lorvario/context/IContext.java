/*
 * Declares the contract of a bean container: lookup of beans by id or by type, registration of
 * ready-made beans and of value parsers, conversion of definition strings to typed values, and
 * callables that defer a bean lookup to call time. The four event names share a prefix taken from
 * this interface and mark the stages of building a bean. AbstractStaticContext fires them in the
 * order listed when it builds a bean by reflection.
 */
package lorvario.context;

import java.util.List;

import lorvario.context.impl.def.BeanDef;
import lorvario.util.lang.Callable;
import lorvario.util.lang.bean.IBean;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.lang.value.IValueParser;

public interface IContext extends IBean {
	
    public static final String CONTEXT_BEAN_ID = "context";

	/**
	 * Opening marker of a "${system:name(default)}" placeholder, which
	 * AbstractContext.replaceSystemProperties expands from JVM system properties.
	 */
	public static final String SYSTEM_PROPERTY_PREFIX = "${system:";
	
	String EVENT_PREFIX = EventHelper.getEventPrefix(IContext.class);
	
	String EVENT_BEFORE_BEAN_CREATE = EVENT_PREFIX + "EVENT_BEFORE_BEAN_CREATE";
	String EVENT_BEFORE_BEAN_PROPERTIES_SET = EVENT_PREFIX + "EVENT_BEFORE_BEAN_PROPERTIES_SET";
	String EVENT_AFTER_BEAN_PROPERTIES_SET = EVENT_PREFIX + "EVENT_AFTER_BEAN_PROPERTIES_SET";
	String EVENT_AFTER_BEAN_CREATE = EVENT_PREFIX + "EVENT_AFTER_BEAN_CREATE";

	String getId();

	<T> T getBean(String id);

	<T> T getBean(Class<T> clz);

	<T> T getValue(Class<T> clz, String valueDef);
	
	void registerValueParser(IValueParser value);
	
	IValueParser getValueParser(Class<?> clz);

    public <T> T findBean(Class<T> clz);

    public boolean containsBean(String id);

    void registerBean(String id, Class<?> type, Object object);

    /**
     * Returns context bean definitions {@link BeanDef}
     */
    public List<BeanDef> getBeanDefs();

    /**
     * The returned callable looks the bean up only when it is called, so it can be handed out
     * before the bean exists.
     */
    public <T> Callable.CR<T> stringFactory(String id);

    public <T> Callable.CR<T> typeFactory(Class<T> type);

    /**
     * Returns the singleton flag recorded for this exact instance; an instance the context does
     * not track gives false.
     */
    public boolean isSingleton(Object bean);

    @Override
    void destroy();
}
