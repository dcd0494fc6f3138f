/*
 * Base for contexts that supplies the setup shared by all of them and the conversion of strings to
 * typed values. The final init builds the bean helper, registers the context itself under
 * "context", installs a BasicConverter as a value parser and only then calls the initContext hook.
 * Values are parsed by looking up a parser in valueParsers keyed by exact class, with enum classes
 * always sent to that converter. The factory methods wrap bean lookups in callables that run
 * later.
 */
package lorvario.context.impl;

import java.util.HashMap;
import java.util.Map;

import lorvario.context.IContext;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.BeanHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.value.IValueParser;
import lorvario.util.system.GenericSettings;
import lorvario.xstream.impl.BasicConverter;

public abstract class AbstractContext extends GenericBean implements IContext {

    protected String id;

	protected Settings settings = Settings.loadSystemSettings(Settings.class);

	protected Map<Class<?>, IValueParser> valueParsers = new HashMap<Class<?>, IValueParser>();

	private BasicConverter basicConverter;
	
	/**
	 * Final so subclasses cannot change the order of these steps; they extend initContext instead,
	 * which runs once the context bean and the basic parser are in place.
	 */
	@Override
	public final void init() {
        beanHelper = new BeanHelper(this);
        super.init();

        if (log.isDebugEnabled()) {
			log.resetTimer();
			log.debug("Initializing context: " + this);
		}

        // Registering itself first lets beans built later look the context up by id "context" or
        // by IContext.
        registerBean("context", IContext.class, this);
        
        basicConverter = new BasicConverter();
        registerValueParser(basicConverter);
        
        initContext();

		if (log.isDebugEnabled()) {
			log.debug("Initialized context in " + log.getTimer() + " ms");
		}
	}

    /**
     * Hook for subclasses, called at the end of init; the default does nothing.
     */
    protected void initContext() {
    }

    @Override
	public void registerValueParser(IValueParser value) {
		// One parser is stored for each class it supports, so a later parser for the same class
		// replaces the earlier one.
		for (Class<?> c : value.getSupportedClasses()) {
			valueParsers.put(c, value);
		}
	}

	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public <T> T getValue(Class<T> clz, String valueDef) {
		return getValueParser(clz).getValue(valueDef, clz);
	}

	@Override
	public IValueParser getValueParser(Class<?> clz) {
		// Enum classes skip the map and go to the converter created in init, so this must not be
		// called before init.
		if (clz.isEnum()) {
			return basicConverter;
		}
		// Lookup is by exact class; a parser registered for a supertype does not match a subclass.
		IValueParser value = valueParsers.get(clz);
		if (value == null) {
			failWithMessage("No value parser available for " + clz);
		}
		return value;
	}	
	
	@Override
	public <T> Callable.CR<T> stringFactory(final String id) {
		return new Callable.CR<T>() {
			@Override
			public T call() {
				return AbstractContext.this.getBean(id);
			}
		};
	}

    @Override
	public <T> Callable.CR<T> typeFactory(final Class<T> type) {
		return new Callable.CR<T>() {
			@Override
			public T call() {
				return AbstractContext.this.getBean(type);
			}
		};
	}

	public static class Settings extends GenericSettings {
		public boolean calculateStatsCreatedObjectTime;
	}

    /**
     * Replaces a "${system:name(default)}" placeholder with the system property value.
     * Returns null if the property is unset and the result is empty.
     */
    protected String replaceSystemProperties(String def) {
		// Only the first placeholder is expanded. Example: "dir=${system:home(/tmp)}/x" gives
		// propertyDef "home" and default "/tmp"; with home unset the result is "dir=/tmp/x". The
		// placeholder must end with '}' and a default must end with ')', or substring throws
		// StringIndexOutOfBoundsException.
		int propertyIndexStart = def.indexOf(SYSTEM_PROPERTY_PREFIX);
		if (propertyIndexStart >= 0) {
			int propertyIndexEnd = def.indexOf('}', propertyIndexStart);
			String propertyDef = def.substring(propertyIndexStart + SYSTEM_PROPERTY_PREFIX.length(), propertyIndexEnd);
			int defaultIndex = propertyDef.indexOf('(');
			String propertyDefault;
			if (defaultIndex != -1) {
				propertyDefault = propertyDef.substring(defaultIndex + 1, propertyDef.indexOf(')', defaultIndex));
				propertyDef = propertyDef.substring(0, defaultIndex);
			} else {
				propertyDefault = null;
			}
			String propertyValue = System.getProperty(propertyDef, propertyDefault);
			def = def.substring(0, propertyIndexStart) + (String) LangHelper.nvl(new String[] { propertyValue, "" }) + def.substring(propertyIndexEnd + 1);
			// Null is returned only when the property is unset, has no default and nothing is left
			// around the removed placeholder, so callers can tell "no value" apart from text.
			if (propertyValue == null && StringHelper.isEmpty(def)) {
				return null;
			}
		}
		return def;
	}
}
