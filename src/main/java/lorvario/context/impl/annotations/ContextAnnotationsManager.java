/*
 * Applies the registered annotation handlers to beans once the context reports that their
 * properties are set. process first lets an optional BeanProcessor claim the bean. If it does not,
 * and at least one handler is registered and some class in the bean's hierarchy carries @Bean,
 * each class in that hierarchy except the last is handled in turn. Class-level annotations go
 * through processType, then each annotated declared field goes through every handler. Handlers
 * fill the shared handler list themselves from their init.
 */
package lorvario.context.impl.annotations;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.GenericSettings;

public class ContextAnnotationsManager extends GenericBean implements IContextAware {

	/**
	 * Hook that may take over a bean: returning true makes process skip all annotation handling
	 * for it, and false lets the handlers run.
	 */
	public interface BeanProcessor {
		boolean processBean(String beanId, Object bean);
	}

	public static class Settings extends GenericSettings {
		public Class<? extends BeanProcessor> beanProcessorType;
	}


	/**
	 * Loaded from system settings; beanProcessorType, when set, names the processor bean that
	 * setContext looks up.
	 */
	Settings settings = Settings.loadSystemSettings(Settings.class);

	BeanProcessor beanProcessor;

	IContext context;

	List<AnnotationHandler> handlers;


	@Override
	public void setContext(IContext context) {
		this.context = context;
		// This subscription is what lets consumeEvent see the context's bean lifecycle events.
		context.addEventConsumer(this);

		if (settings.beanProcessorType != null) {
			beanProcessor = context.getBean(settings.beanProcessorType);
		}

	}

	public BeanProcessor getBeanProcessor() {
		return beanProcessor;
	}

	public void setBeanProcessor(BeanProcessor beanProcessor) {
		this.beanProcessor = beanProcessor;
	}

	public void addHandler(AnnotationHandler handler) {
		// The list is created lazily, and duplicates are rejected so that each handler is called
		// once per field and class.
		if (handlers == null) {
			handlers = new ArrayList<AnnotationHandler>();
		}
		if (handlers.contains(handler)) {
			throw new RuntimeException("Handler already added: " + handler);
		}
		handlers.add(handler);
	}

	public void removeHandler(AnnotationHandler handler) {
		if (handlers == null) {
			handlers = new ArrayList<AnnotationHandler>();
		}
		if (!handlers.contains(handler)) {
			throw new RuntimeException("Handler not added: " + handler);
		}
		handlers.remove(handler);
	}


	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);

		if (event.is(IContext.EVENT_AFTER_BEAN_PROPERTIES_SET)) {
			// Event arguments are read by position: index 0 is the bean id and index 1 the bean. A
			// null bean is ignored.
			String beanId = (String) event.getArg(0);
			Object bean = event.getArg(1);
			if (bean != null) {
				process(beanId, bean);
			}
		}
	}

	public void process(String beanId, Object bean) {
		if (isDebugEnabled()) {
			debug("Processing annotations of bean " + bean);
		}
		if (beanProcessor == null || !beanProcessor.processBean(beanId, bean)) {
			if (!LangHelper.isEmpty(handlers)) {
				// hasBeanAnnotation checks every class the hierarchy lists, so @Bean on a base
				// class such as AbstractAnnotationTest enables processing for its subclasses.
				List<Class<?>> hierarchy = ReflectHelper.getClassHierarchy(bean);
				if (hasBeanAnnotation(hierarchy)) {
					for (int i = hierarchy.size() - 2; i >= 0; i--) { // walk the hierarchy backwards, skipping its last entry
						Class<?> contextType = hierarchy.get(i);
						processClassAnnotations(beanId, bean, contextType);
					}
				}
			}
		}
	}

	public void process(Object bean) {
		process(null, bean);
	}

	private void processClassAnnotations(String beanId, Object factory, Class<?> contextType) {
		assert factory != null;
		assert contextType != null;

		try {
			if (isDebugEnabled()) {
				debug("Processing annotations of bean " + factory + " in context of " + contextType);
			}

			if (!ReflectHelper.getAnnotations(contextType).isEmpty()) {
				int handlersSize = handlers.size();
				for (int i = 0; i < handlersSize; i++) {
					AnnotationHandler handler = handlers.get(i);
					handler.processType(beanId, factory, contextType);
				}
			}

			Class<?> clazz = contextType;
			for (Field field : ReflectHelper.getDeclaredFields(clazz)) {
				if (!ReflectHelper.getAnnotations(field).isEmpty()) {
					int handlersSize = handlers.size();
					// For each field, every handler runs its factory pass before any handler runs
					// its target pass. A field filled by @Autowired therefore already holds its
					// value when a target annotation such as @Property reads it.
					for (int i = 0; i < handlersSize; i++) {
						AnnotationHandler handler = handlers.get(i);
						handler.processFieldFactoryAnnotations(beanId, field, factory, contextType);
					}
					for (int i = 0; i < handlersSize; i++) {
						AnnotationHandler handler = handlers.get(i);
						handler.processFieldTargetAnnotations(beanId, field, factory, contextType);
					}
				}
			}
		}
		catch (Exception e) {
			// A handler failure stops processing of this class's remaining fields and is passed to
			// handleException.
			handleException(e);
		}
	}

	private boolean hasBeanAnnotation(List<Class<?>> contextTypes) {
		boolean hasAnnotation = false;
		for (Class<?> contextType : contextTypes) {
			if (ReflectHelper.getAnnotation(contextType, Bean.class) != null) {
				hasAnnotation = true;
				break;
			}
		}
		return hasAnnotation;
	}

}
