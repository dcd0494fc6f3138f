/*
 * Base for annotation handlers that ties each handler's lifecycle to a ContextAnnotationsManager.
 * It also gives subclasses helpers they use while processing a bean: looking up a value parser
 * from the context and writing a value into a field. The manager, context, executor and pool
 * manager are injected through setters. The manager must be set before init runs, because init and
 * destroy register and unregister the handler with it.
 */
package lorvario.context.impl.annotations;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ScheduledExecutorService;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.pool.PoolManager;
import lorvario.util.lang.value.IValueParser;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;

public abstract class AbstractAnnotationHandler extends GenericBean implements IContextAware, AnnotationHandler {

	protected IContext context;

	protected ScheduledExecutorService executor;

	protected ContextAnnotationsManager manager;

	/**
	 * Used by DefaultAnnotationHandler to look up the pool for an autowired Pool field.
	 */
	protected PoolManager poolManager;


	public ContextAnnotationsManager getManager() {
		return manager;
	}

	public void setManager(ContextAnnotationsManager manager) {
		this.manager = manager;
	}

	public IContext getContext() {
		return context;
	}

	@Override
	public void setContext(IContext context) {
		this.context = context;
	}

	public ScheduledExecutorService getExecutor() {
		return executor;
	}

	public void setExecutor(ScheduledExecutorService executor) {
		this.executor = executor;
	}

	public PoolManager getPoolManager() {
		return poolManager;
	}

	public void setPoolManager(PoolManager poolManager) {
		this.poolManager = poolManager;
	}

	@Override
	public void init() {
		super.init();

		// Registration follows the base initialisation; registering the same handler twice makes
		// the manager throw.
		manager.addHandler(this);
	}

	@Override
	public void destroy() {
		// Unregistering comes before the base teardown, so the manager stops calling this handler
		// first; a handler that was never added makes removeHandler throw.
		manager.removeHandler(this);

		super.destroy();
	}


	protected IValueParser findValueParser(Class<?> valueType) {
		IValueParser valueParser = getContext().getValueParser(valueType);
		if (valueParser == null) {
			failWithMessage("Unable to retrieve value parser for " + valueType);
		}
		return valueParser;
	}

	protected boolean isEmptyString(String string) {
		return StringHelper.isEmpty(string);
	}

	/**
	 * Public fields are written by reflection, and any failure is rethrown with the target, field
	 * and value in the message. Other fields go through a property accessor, which must report
	 * that it can set the property.
	 */
	protected void injectFieldValue(Object target, Field field, Object fieldValue) {
		if (Modifier.isPublic(field.getModifiers())) {
			try {
				ReflectHelper.setFieldValue(field, fieldValue, target);
			}
			catch (Exception e) {
				LangHelper.throwRuntime("Failed to inject field value, target=" + target +
					", field=" + field +
					", value=" + fieldValue, e);
			}
		}
		else {
			// non-public fields are written through their property accessor
			PropertyAccessor propertyAccessor = PropertyAccessor.$(field
				.getDeclaringClass(), field.getName());
			if (!propertyAccessor.canSetProperty()) {
				failWithMessage("Unable to access field for writing: " + field);
			}
			propertyAccessor.setProperty(target, fieldValue);
		}
	}

}
