/*
 * Implements the built-in annotations. processType applies @Property, @Properties, @TypeProperty
 * and @TypeProperties found on a class to the bean itself. processFieldFactoryAnnotations fills a
 * field from @Autowired and @BeanId. processFieldTargetAnnotations then applies the same property
 * annotations and @Consume to the object the field holds rather than to the bean. Settings loaded
 * from system settings can turn all of this off with skip, or turn off some field-level kinds
 * individually.
 */
package lorvario.context.impl.annotations;

import java.lang.reflect.Field;

import lorvario.context.BeanNotFoundException;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.IEventConsumer;
import lorvario.util.lang.event.IEventProducer;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.value.IValueParser;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.GenericSettings;

public class DefaultAnnotationHandler extends AbstractAnnotationHandler {

	public static final String CONTEXT_TEXT = "context:";
	/**
	 * The prefix is 8 characters long; this length is used to cut the prefix off a reference
	 * string.
	 */
	public static final int CONTEXT_TEXT_LENGTH = CONTEXT_TEXT.length();

	public static class Settings extends GenericSettings {

		/**
		 * Makes all three entry points return immediately.
		 */
		public boolean skip;
		public boolean skipAutowired;
		public boolean skipProperties;
		public boolean skipProperty;

	}

	Settings settings = Settings.loadSystemSettings(Settings.class);


	private void processClassProperties(Object factory, Class<?> contextType, Properties propertiesAnnotation) {
		Property[] propertiesArray = propertiesAnnotation.value();
		for (Property propertyAnnotation : propertiesArray) {
			processClassProperty(factory, contextType, propertyAnnotation);
		}
	}

	/**
	 * The property is resolved on the class currently being processed, not on the bean's runtime
	 * class, and is set on the bean itself.
	 */
	private void processClassProperty(Object factory, Class<?> contextType, Property propertyAnnotation) {
		PropertyAccessor propertyAccessor = PropertyAccessor.$(contextType, propertyAnnotation.name());
		setPropertyValue(factory, propertyAnnotation, propertyAccessor);
	}

	private void processFieldProperties(Object factory, Field field, Properties propertiesAnnotation) {
		Property[] propertiesArray = propertiesAnnotation.value();
		for (Property propertyAnnotation : propertiesArray) {
			processFieldProperty(factory, field, propertyAnnotation);
		}
	}

	private void processFieldProperty(Object factory, Field field, Property propertyAnnotation) {
		// The field is read through its property accessor and must already hold a value, normally
		// placed there by the factory pass. The property is then resolved on that value's runtime
		// class.
		Object theFieldValue = PropertyAccessor.$(field.getDeclaringClass(), field.getName())
				.getProperty(factory);
		if (theFieldValue == null) {
			throw new NullPointerException("Value of field " + field + " is null for target " + factory);
		}
		PropertyAccessor propertyAccessor = PropertyAccessor.$(theFieldValue.getClass(),
				propertyAnnotation.name());
		setPropertyValue(theFieldValue, propertyAnnotation, propertyAccessor);
	}

	/**
	 * value takes precedence over ref. With value "42", the parser found for the property's class
	 * converts that text; with only ref set, the bean with that id is used; with both empty, null
	 * is set.
	 */
	private void setPropertyValue(Object theObject, Property propertyAnnotation, PropertyAccessor propertyAccessor) {
		if (!propertyAccessor.canSetProperty()) {
			LangHelper.throwRuntime("Cannot set property '" + propertyAnnotation + "' into " + theObject);
		}
		Class<?> propertyClass = propertyAccessor.getPropertyClass();
		Object value = null;
		if (propertyAnnotation.value().length() > 0) {
			IValueParser parser = findValueParser(propertyClass);
			value = parser.getValue(propertyAnnotation.value(), propertyClass);
		} else if (propertyAnnotation.ref().length() > 0) {
			value = context.getBean(propertyAnnotation.ref());
		}
		propertyAccessor.setProperty(theObject, value);
	}

	private void processClassTypeProperties(Object factory, Class<?> contextType, TypeProperties propertiesAnnotation) {
		TypeProperty[] propertiesArray = propertiesAnnotation.value();
		for (TypeProperty typePropertyAnnotation : propertiesArray) {
			processClassTypeProperty(factory, contextType, typePropertyAnnotation);
		}
	}

	private void processClassTypeProperty(Object factory, Class<?> contextType, TypeProperty typePropertyAnnotation) {
		PropertyAccessor propertyAccessor = PropertyAccessor.$(contextType, typePropertyAnnotation.name());
		// The annotation's value goes to the setter as is, with no parser involved.
		propertyAccessor.setProperty(factory, typePropertyAnnotation.value());
	}

	private void processFieldTypeProperty(Object factory, Field field, TypeProperty typePropertyAnnotation) {
		Object theFieldValue = PropertyAccessor.$(field.getDeclaringClass(), field.getName())
				.getProperty(factory);
		if (theFieldValue == null) {
			throw new NullPointerException("Value of field " + field + " is null for target " + factory);
		}
		PropertyAccessor propertyAccessor = PropertyAccessor.$(theFieldValue.getClass(),
				typePropertyAnnotation.name());
		propertyAccessor.setProperty(theFieldValue, typePropertyAnnotation.value());
	}

	private void processFieldTypeProperties(Object factory, Field field, TypeProperties propertiesAnnotation) {
		TypeProperty[] propertiesArray = propertiesAnnotation.value();
		for (TypeProperty propertyAnnotation : propertiesArray) {
			processFieldTypeProperty(factory, field, propertyAnnotation);
		}
	}

	private void addFieldEventConsumer(Object factory, Field field, Consume annotation) {
		// The field must hold an event producer and the bean itself must be an event consumer;
		// both casts are unchecked, so a mismatch raises ClassCastException.
		IEventProducer theFieldValue = (IEventProducer) ReflectHelper.getFieldValue(field, factory);
		theFieldValue.addEventConsumer((IEventConsumer) factory);
	}

	/**
	 * Sources are tried in this order: an explicit id, then value, then a Pool-typed field, then a
	 * bean of the field's declared type.
	 */
	private void autowireField(Object factory, Field field, Autowired annotation) throws Exception {
		try {
			String refString = annotation.value().trim();
			String autowiredId = annotation.id().trim();

			Object fieldValue = null;
			if (!autowiredId.isEmpty()) {
				fieldValue = context.getBean(autowiredId);
			} else if (!refString.isEmpty()) {
				if (refString.startsWith(CONTEXT_TEXT)) {
					// reference of form context:bean.property
					refString = refString.substring(CONTEXT_TEXT_LENGTH);
					// For "context:cfg.port" the prefix is removed to leave "cfg.port", so beanId
					// is "cfg" and fieldName is "port", read from that bean. Everything after the
					// first dot becomes the property name.
					String beanId = refString.substring(0, refString.indexOf('.'));
					String fieldName = refString.substring(beanId.length() + 1);
					Object refBean = context.getBean(beanId);
					fieldValue = PropertyAccessor.$(refBean, fieldName).getProperty(refBean);
				} else {
					// Plain text is converted by the context into the field's declared type.
					fieldValue = (context.getValue(field.getType(), refString));
				}
			} else if (Pool.class.isAssignableFrom(field.getType())) {
				// The pool is chosen by the type that ReflectHelper derives from the field's
				// generic declaration.
				Class<?> poolType = ReflectHelper.getGenericType(field);
				fieldValue = poolManager.getPool(poolType);
			} else {
				fieldValue = context.getBean(field.getType());
			}

			injectFieldValue(factory, field, fieldValue);
		} catch (BeanNotFoundException e) {
			// A missing bean is ignored only when the annotation is optional, and the field then
			// keeps its current value. Any other failure is rethrown, wrapped with the annotation,
			// field and target.
			if (annotation.required()) {
				throw e;
			}
		} catch (Exception e) {
			LangHelper.throwRuntime("Failed to process annotation " + annotation + " for a field " + field +
					" on target " + factory, e);
		}
	}

	@Override
	public void processType(String beanId, Object factory, Class<?> contextType) throws Exception {
		if (settings.skip) {
			return;
		}
		// Tracks the annotation being processed so that a failure message can name it.
		Object currentAnnotation = null;
		try {
			Property propertyAnnotation = ReflectHelper.getAnnotation(contextType, Property.class);
			if (propertyAnnotation != null) {
				currentAnnotation = propertyAnnotation;
				processClassProperty(factory, contextType, propertyAnnotation);
			}
			Properties propertiesAnnotation = ReflectHelper.getAnnotation(contextType, Properties.class);
			if (propertiesAnnotation != null) {
				currentAnnotation = propertiesAnnotation;
				processClassProperties(factory, contextType, propertiesAnnotation);
			}
			TypeProperty typePropertyAnnotation = ReflectHelper.getAnnotation(contextType, TypeProperty.class);
			if (typePropertyAnnotation != null) {
				currentAnnotation = typePropertyAnnotation;
				processClassTypeProperty(factory, contextType, typePropertyAnnotation);
			}
			TypeProperties typePropertiesAnnotation = ReflectHelper.getAnnotation(contextType,
					TypeProperties.class);
			if (typePropertiesAnnotation != null) {
				currentAnnotation = typePropertiesAnnotation;
				processClassTypeProperties(factory, contextType, typePropertiesAnnotation);
			}
		} catch (Exception e) {
			failWithCause("Failed to process annotation " + currentAnnotation + ", target=" + factory +
					", type=" + contextType, e);
		}
	}

	@Override
	public void processFieldFactoryAnnotations(String beanId, Field field, Object factory, Class<?> contextType) throws Exception {
		if (settings.skip) {
			return;
		}
		if (!settings.skipAutowired) {
			Autowired autowiredAnnotation = ReflectHelper.getAnnotation(field, Autowired.class);
			if (autowiredAnnotation != null) {
				autowireField(factory, field, autowiredAnnotation);
			}
		}
		// @BeanId has no flag of its own and runs whenever skip is off.
		BeanId idAnnotation = ReflectHelper.getAnnotation(field, BeanId.class);
		if (idAnnotation != null) {
			injectBeanId(beanId, factory, field, idAnnotation);
		}
	}

	@Override
	public void processFieldTargetAnnotations(String beanId, Field field, Object factory, Class<?> contextType) throws Exception {
		if (settings.skip) {
			return;
		}
		if (!settings.skipProperty) {
			Property propertyAnnotation = ReflectHelper.getAnnotation(field, Property.class);
			if (propertyAnnotation != null) {
				processFieldProperty(factory, field, propertyAnnotation);
			}
		}
		if (!settings.skipProperties) {
			Properties propertiesAnnotation = ReflectHelper.getAnnotation(field, Properties.class);
			if (propertiesAnnotation != null) {
				processFieldProperties(factory, field, propertiesAnnotation);
			}
		}
		// @TypeProperty, @TypeProperties and @Consume likewise have no flag of their own.
		TypeProperty typePropertyAnnotation = ReflectHelper.getAnnotation(field, TypeProperty.class);
		if (typePropertyAnnotation != null) {
			processFieldTypeProperty(factory, field, typePropertyAnnotation);
		}
		TypeProperties typePropertiesAnnotation = ReflectHelper.getAnnotation(field, TypeProperties.class);
		if (typePropertiesAnnotation != null) {
			processFieldTypeProperties(factory, field, typePropertiesAnnotation);
		}
		Consume consumeAnnotation = ReflectHelper.getAnnotation(field, Consume.class);
		if (consumeAnnotation != null) {
			addFieldEventConsumer(factory, field, consumeAnnotation);
		}
	}

	private void injectBeanId(String beanId, Object factory, Field field, BeanId idAnnotation) {
		// Written directly by reflection, unlike injectFieldValue; the id is null when the bean
		// was processed through process(Object).
		ReflectHelper.setFieldValue(field, beanId, factory);
	}

}
