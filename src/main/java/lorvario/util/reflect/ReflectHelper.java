/*
 * Provides reflection helpers: cached lookups of methods, fields and annotations through a shared
 * ReflectCache, plus object creation, field copying, property injection, generic type resolution
 * and structural equality. Field access goes through getFieldValue and setFieldValue, which open
 * accessibility around each read or write. Most failures are handed to LangHelper.handleRuntime or
 * throwRuntime; where those return, callers get null. Three static structures are shared: the
 * primitive-to-wrapper map, the lookup cache and the class hierarchy cache.
 */
package lorvario.util.reflect;

import com.cm.ReflectCache;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.ToString;
import lorvario.xstream.impl.BasicConverter;

public final class ReflectHelper {

	/**
	 * Maps each of the eight primitive types to its wrapper class; isAssignable uses it to accept
	 * boxing in either direction.
	 */
	static final Map<Class<?>, Class<?>> PRIMITIVE_OBJECT_MAP = new HashMap();
	static {
		PRIMITIVE_OBJECT_MAP.put(boolean.class, Boolean.class);
		PRIMITIVE_OBJECT_MAP.put(byte.class, Byte.class);
		PRIMITIVE_OBJECT_MAP.put(char.class, Character.class);
		PRIMITIVE_OBJECT_MAP.put(double.class, Double.class);
		PRIMITIVE_OBJECT_MAP.put(float.class, Float.class);
		PRIMITIVE_OBJECT_MAP.put(int.class, Integer.class);
		PRIMITIVE_OBJECT_MAP.put(long.class, Long.class);
		PRIMITIVE_OBJECT_MAP.put(short.class, Short.class);
	}

	/**
	 * Must stay above METHOD_EQUALS and METHOD_TO_STRING, because static initializers run in
	 * textual order and both of those call findMethod, which reads CACHE.
	 */
	private static final ReflectCache CACHE = new ReflectCache();

	/**
	 * With a single Class argument, the non-varargs findMethod overload is chosen, since overload
	 * resolution tries non-varargs candidates first.
	 */
	public static final Method METHOD_EQUALS = findMethod(Object.class, "equals", Object.class);

	public static final Method METHOD_TO_STRING = findMethod(Object.class, "toString");

	/**
	 * Keyed by the class passed to getClassHierarchy and filled lazily there; entries are never
	 * removed.
	 */
	static final Map<Class<?>, List<Class<?>>> classHierarchyCache = new HashMap<Class<?>, List<Class<?>>>();

	/**
	 * Pairs fields by name from getFields of each class. Only public source fields are read, and a
	 * value is written only to a public, non-static-final target field of a compatible type.
	 */
	public static void copyPublicFields(Object source, Object target) {
		Class<? extends Object> s = source.getClass();
		Class<? extends Object> t = target.getClass();
		Collection<Field> sourceFields = getFields(s);
		Collection<Field> targetFields = getFields(t);
		try {
			for (Field sf : sourceFields) {
				if (!Modifier.isPublic(sf.getModifiers())) {
					continue;
				}
				// The first field in the target collection with the same name is used, or null if
				// none matches.
				Field tf = findField(sf.getName(), targetFields);
				if (tf == null) {
					continue;
				}
				if (!Modifier.isPublic(tf.getModifiers())) {
					continue;
				}
				// A static final target cannot be written, so it is skipped.
				if (Modifier.isStatic(tf.getModifiers()) && Modifier.isFinal(tf.getModifiers())) {
					continue;
				}
				// perform type check with isAssignable
				if (!isAssignable(tf.getType(), sf.getType())) {
					continue;
				}
				Object value = getFieldValue(sf, source);
				// Field.set rejects null for a primitive field with IllegalArgumentException, so
				// such fields keep their current value.
				if (value == null && tf.getType().isPrimitive()) {
					continue;
				}

				setFieldValue(tf, value, target);
			}
		} catch (Exception e) {
			// Any failure ends the loop, and fields already written stay written.
			LangHelper.handleRuntime(e);
		}
	}

	/**
	 * Accepts identity, subtyping, or an exact primitive/wrapper pair. Example: target Integer,
	 * source int: isAssignableFrom fails, the XOR is true, the boxed type of int is Integer, so
	 * the result is true. There is no widening: int to long has two primitives, the XOR is false,
	 * so the result is false.
	 */
	public static boolean isAssignable(Class<?> targetType, Class<?> sourceType) {
		assert targetType != null;
		assert sourceType != null;

		boolean assignable = false;

		/* direct assignable check ? */
		if (targetType.equals(sourceType) || targetType.isAssignableFrom(sourceType)) {
			assignable = true;
		}
		/* primitive vs wrapped type assignability */
		else if (sourceType.isPrimitive() ^ targetType.isPrimitive()) {
			if (!sourceType.isPrimitive()) {
				// swap so that sourceType is the primitive one
				Class<?> swap = targetType;
				targetType = sourceType;
				sourceType = swap;
			}

			// get boxed type of primitive type and check assignability
			Class<?> boxedType = PRIMITIVE_OBJECT_MAP.get(sourceType);
			// Equality rather than isAssignableFrom, so a Number or Object target with an int
			// source gives false.
			assignable = boxedType.equals(targetType);
		}

		return assignable;
	}

	public static Field findField(String fieldName, Iterable<Field> fields) {
		for (Field field : fields) {
			if (fieldName.equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	public static Method findMethod(Object object, String methodName,
			Class<?>... parameterTypes) {
		return findMethod(object.getClass(), methodName, parameterTypes);
	}

	public static Method findMethod(Class<?> targetClass, String methodName,
			Class<?>... parameterTypes) {
		return CACHE.findMethod(targetClass, methodName, parameterTypes);
	};

	public static Method findMethod(Class<?> targetClass, String methodName,
			Class<?> parameterType) {
		return CACHE.findMethod(targetClass, methodName, parameterType);
	}

	/**
	 * Fails with a NullPointerException whose message includes the target's toString.
	 */
	public static Method getMethod(Object object, String methodName,
			Class<?>... parameterTypes) {
		Method m = findMethod(object, methodName, parameterTypes);
		if (m == null) {
			throw new NullPointerException("Method '" + methodName
					+ "' not found on target '" + object + "'");
		}
		return m;
	}

	public static Method getMethod(Object object, String methodName) {
		// Passes a null array reference rather than an empty array.
		return getMethod(object, methodName, (Class<?>[]) null);
	}

	public static Method findMethod(Class<?> targetClass, String methodName,
			int numParams) {
		return CACHE.findMethod(targetClass, methodName, numParams);
	}

	/**
	 * A non-null className takes precedence over clazz, and the cast to T is unchecked.
	 * getConstructor only finds public constructors; Constructor.newInstance accepts a null
	 * argument array for a no-arg constructor.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(Class<T> clazz, String className,
			Class<?>[] argTypes, Object[] argValues) {

		Object object = null;
		try {
			Class<?> targetClass = className != null ? getClass(className)
					: clazz;
			Constructor<?> constructor = targetClass.getConstructor(argTypes);
			object = constructor.newInstance(argValues);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		// Null if handleRuntime returned instead of throwing.
		return (T) object;
	}

	public static <T> T newInstance(Class<T> clazz, String className) {
		return newInstance(clazz, className, null, null);
	}

	public static <T> T newInstance(Class<T> clazz) {
		return newInstance(clazz, (String) null);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> getClass(String className) {
		Class<T> clazz = null;
		try {
			// The true flag runs the class's static initializers; the catch on Throwable also
			// covers linkage errors raised while loading.
			clazz = (Class<T>) Class.forName(className, true,
					LangHelper.classLoader);
		} catch (Throwable e) {
			LangHelper.throwRuntime("Class retrieval failed for " + className,
					e);
		}
		return clazz;
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> getClass(Class<T> clazz, String className) {
		Class<T> cl = null;
		try {
			cl = (Class<T>) Class.forName(className, true, LangHelper.classLoader);
			if (!clazz.isAssignableFrom(cl)) {
				throw new IllegalArgumentException(clazz + " is not assignable from " + cl);
			}
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
			cl = null;
		}
		return cl;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] createArray(Class<T> componentType, int len,
			boolean fill) {
		// A negative len makes Array.newInstance throw NegativeArraySizeException; len 0 yields an
		// empty array.
		T[] t = (T[]) Array.newInstance(componentType, len);
		if (fill) {
			for (int i = 0; i < len; i++) {
				// Each slot gets its own instance from the component type's public no-arg
				// constructor.
				Array.set(t, i, newInstance(componentType));
			}
		}
		return t;
	}

	public static <T> T[] createArray(Class<T> componentType, int len) {
		return createArray(componentType, len, false);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Field field, Object target) {
		field.setAccessible(true);
		try {
			return (T) field.get(target);
		} catch (Exception e) {
			LangHelper.throwRuntime(
					"Failed to retrieve value of field " + field
							+ " on target " + target, e);
		} finally {
			// Resets the flag to false whatever it was before the call.
			field.setAccessible(false);
		}
		// Reached only if throwRuntime returns.
		return null;
	}

	public static void setFieldValue(Field field, Object value, Object target) {
		field.setAccessible(true);
		try {
			field.set(target, value);
		} catch (Exception e) {
			LangHelper.throwRuntime("Failed to set value of field " + field
					+ " on target " + target, e);
		} finally {
			field.setAccessible(false);
		}
	}

	public static Object invokeQuiet(Method method, Object target,
			Object... arguments) {
		Object result = null;
		try {
			// InvocationTargetException wrapping the method's own exception also goes to
			// handleRuntime; result stays null in that case.
			result = method.invoke(target, arguments);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		return result;
	}

	public static Object invokeQuiet(Method method, Object target) {
		// Method.invoke accepts a null argument array for a zero-parameter method.
		return invokeQuiet(method, target, (Object[]) null);
	}

	public static Class<?> getGenericType(Object object, int index) {
		// Works for classes that fix their superclass's type arguments, e.g. class X extends
		// Base<String> gives String at index 0.
		Type superClass = object.getClass().getGenericSuperclass();
		return getGenericType(superClass, index);
	}

	public static Class<?> getGenericType(Object object) {
		return getGenericType(object, 0);
	}

	public static Class<?> getGenericType(Field field) {
		Type type = field.getGenericType();
		return getGenericType(type, 0);
	}

	/**
	 * Walks up generic superclasses until a parameterized type appears, then takes the argument at
	 * index. A plain class argument is returned as is, and a parameterized argument yields its raw
	 * type. A type variable or wildcard argument, or reaching the top of the hierarchy, returns
	 * null. Example: a field of type Map<String, List<Integer>> at index 1 gives List.
	 */
	public static Class<?> getGenericType(Type type, int index) {
		Class<?> genericType = null;
		try {
			do {
				if (type instanceof ParameterizedType) {
					ParameterizedType paramType = (ParameterizedType) type;
					Type param = paramType.getActualTypeArguments()[index];
					if (param instanceof Class) {
						genericType = (Class<?>) param;
					} else if (param instanceof ParameterizedType) {
						ParameterizedType p1 = (ParameterizedType) param;
						if (p1.getRawType() instanceof Class) {
							genericType = (Class<?>) p1.getRawType();
						}
					} else {
						type = null;
					}
				} else {
					// Any other kind of Type here raises ClassCastException.
					type = ((Class<?>) type).getGenericSuperclass();
				}
				if (type == null) {
					return null;
				}
			} while (genericType == null);
		} catch (TypeNotPresentException cnfe) {
			// The cause's message is taken as the missing class name, which is then loaded with
			// LangHelper.classLoader.
			String className = ((ClassNotFoundException) cnfe.getCause())
					.getMessage();
			try {
				genericType = Class.forName(className, true,
						LangHelper.classLoader);
			} catch (Exception e) {
				LangHelper.handleRuntime(e);
			}
		}
		// The loop exits only with a type found or by returning, so this is reached only when the
		// catch path failed and handleRuntime returned.
		if (genericType == null) {
			throw new NullPointerException("Unable to resolve generic type for '" + type + "' at index '" + index + "'");
		}
		return genericType;
	}

	public static <A extends Annotation> A findAnnotationInHierarchy(
			Class<A> annotationClass, Class<?> topClass) {
		// Superclasses are searched recursively, interfaces are not, and the nearest class
		// carrying the annotation wins.
		A ann = getAnnotation(topClass, annotationClass);
		if (ann == null && topClass.getSuperclass() != null) {
			return findAnnotationInHierarchy(annotationClass, topClass
					.getSuperclass());
		}
		return ann;
	}

	public static Field findField(Class<?> clazz, String name) {
		return CACHE.findField(clazz, name);
	}

	public static Field getDeclaredField(Class<?> targetClass, String fieldName) {
		return CACHE.getDeclaredField(targetClass, fieldName);
	}

	@SuppressWarnings("unchecked")
	public static <T> T invokeMethod(Class<?> clazz, Object target, String name,
			Class<?>[] argTypes, Object[] argValues) {
		// The lookup is on clazz, not on target's class; a null target works only for static
		// methods.
		Method method = findMethod(clazz, name, argTypes);
		if (method == null) {
			throw new NullPointerException(String.format(
					"No such method (%s) for %s", name, clazz));
		}
		return (T) invokeQuiet(method, target, argValues);
	}

	public static <T> T invokeMethod(Class<?> clazz, Object target, String name) {
		return invokeMethod(clazz, target, name, null, null);
	}

	public static <T> T invokeMethod(Object target, String name) {
		return invokeMethod(target.getClass(), target, name);
	}

	public static <T> T invokeMethod(Class<?> clazz, String name) {
		return invokeMethod(clazz, null, name, null, null);
	}

	public static <A extends Annotation> A getAnnotation(
			AnnotatedElement annotated, Class<A> annotationClass) {
		return CACHE.getAnnotation(annotated, annotationClass);
	}

	public static Collection<Annotation> getAnnotations(
			AnnotatedElement annotated) {
		return CACHE.getAnnotations(annotated);
	}

	public static Collection<Field> getDeclaredFields(Class<?> clazz) {
		return CACHE.getDeclaredFields(clazz);
	}

	public static String fieldsAsProperties(Object obj, String separator) {
		StringBuilder sb = new StringBuilder();
		// Skips fields marked @ToString(skip = true) and all non-public fields. The separator
		// follows every entry, the last included. Example: public a=1 and b=null give
		// "a=1\r\nb=null\r\n".
		Collection<Field> fields = getDeclaredFields(obj.getClass());
		for (Field field : fields) {
			ToString a = getAnnotation(field, ToString.class);
			if (a != null && a.skip())
				continue;
			if (!Modifier.isPublic(field.getModifiers()))
				continue;
			sb.append(field.getName());
			sb.append('=');
			Object value = getFieldValue(field, obj);
			sb.append(value);
			if (separator != null) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	public static String toStringAsProperties(Object obj) {
		return fieldsAsProperties(obj, "\r\n");
	}

	public static boolean isPropertyField(Field field) {
		int mod = field.getModifiers();
		// Properties are public instance fields that can be written.
		return Modifier.isPublic(mod) && !Modifier.isStatic(mod)
				&& !Modifier.isFinal(mod);
	}

	/* BEANS RELATED METHODS */
	public static Collection<Field> getFields(Class<?> clazz) {
		return CACHE.getFields(clazz);
	}

	public static void injectFields(Object target, Properties props,
			String namePrefix) {
		// Property keys are namePrefix plus the field name, e.g. prefix "db." and field port give
		// "db.port". A field whose key is missing keeps its value.
		BasicConverter converter = new BasicConverter();
		Collection<Field> fields = getFields(target.getClass());
		for (Field field : fields) {
			if (!isPropertyField(field)) {
				continue;
			}
			String name = namePrefix == null ? field.getName() : namePrefix
					+ field.getName();
			if (props.containsKey(name)) {
				String value = props.getProperty(name);
				Object obj = null;
				// Only fields declared exactly as List are split. The value is cut by
				// StringHelper.tokens and each token is converted to the list's generic element
				// type.
				if (List.class.equals(field.getType())) {
					Class<?> type = getGenericType(field);
					List<Object> list = new ArrayList<Object>();
					obj = list;
					for (String token : StringHelper.tokens(value)) {
						list.add(converter.getValue(token, type));
					}
				} else {
					obj = converter.getValue(value, field.getType());
				}
				setFieldValue(field, obj, target);
			}
		}
	}

	public static void injectFields(Object target, Properties props) {
		injectFields(target, props, null);
	}

	public static void invokeCli(Class<?> clazz, String[] args) {
		try {
			// Expects {methodName, arg1, ...}; an empty args array fails here and is passed to
			// handleRuntime.
			String methodName = args[0]; // method name
			int num = args.length - 1; // number of method parameters
			Class<?>[] types = new Class<?>[num];
			Object[] params = new Object[num];
			for (int i = 0; i < num; i++) {
				types[i] = String.class;
				params[i] = args[i + 1];
			}
			/* print out debug info */
			System.out.println("Invoking method " + methodName + " on type "
					+ clazz + " with parameters:");
			for (Object p : params) {
				System.out.println(p);
			}
			// Looks up a method with one String parameter per argument, e.g. {"run","a","b"} needs
			// run(String, String).
			Method method = findMethod(clazz, methodName, types);
			if (method == null) {
				throw new RuntimeException("Method '" + methodName + "' with "
						+ num + " string parameters not found");
			}
			// The null target means only static methods can be called.
			method.invoke(null, params);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}

	public static boolean isAbstract(Class<?> clazz) {
		return Modifier.isAbstract(clazz.getModifiers());
	}

	public static boolean isStatic(Method method) {
		return Modifier.isStatic(method.getModifiers());
	}

	/**
	 * Structural Equals Test...
	 */
	public static boolean reflectEquals(Object t1, Object t2) {
		// check type and null
		boolean equal = false;
		// Both objects must have exactly the same class, so Integer 1 and Long 1 are unequal.
		// Wrappers and strings use equals. Lists and arrays are compared item by item,
		// recursively. Other objects are compared on each property field.
		if (t1 == null && t2 == null) {
			equal = true;
		} else if (t1 != null && t2 != null && t1.getClass().equals(t2.getClass())) {

			/* simple values use equals(), lists are compared item by item */
			if (t1 instanceof Boolean || t1 instanceof Byte
					|| t1 instanceof Character || t1 instanceof Double
					|| t1 instanceof Float || t1 instanceof Integer
					|| t1 instanceof Long || t1 instanceof Short
					|| t1 instanceof String) {
				equal = t1.equals(t2);
			} else if (t1 instanceof List) {
				List<?> l1 = (List<?>) t1;
				List<?> l2 = (List<?>) t2;

				/* fail fast in case of different list sizes */
				if (l2.size() != l1.size()) {
					return false;
				}
				for (int i = 0; i < l1.size(); i++) {
					if (!reflectEquals(l1.get(i), l2.get(i))) {
						return false;
					}
				}
				/* all items are equal */
				equal = true;
			} else if (t1.getClass().isArray()) {
				/* arrays are compared item by item, as lists */
				int length = Array.getLength(t1);
				if (Array.getLength(t2) != length) {
					return false;
				}
				for (int i = 0; i < length; i++) {
					if (!reflectEquals(Array.get(t1, i), Array.get(t2, i))) {
						return false;
					}
				}
				equal = true;
			} else {

				/* check fields */
				boolean compared = false;
				for (Field f : ReflectHelper.getFields(t1.getClass())) {
					if (!isPropertyField(f)) {
						continue;
					}
					Object v1 = ReflectHelper.getFieldValue(f, t1);
					Object v2 = ReflectHelper.getFieldValue(f, t2);
					if (!reflectEquals(v1, v2)) {
						return false;
					}
					compared = true;
				}

				/* field values were verified successfully; with no property fields (sets, maps,
				 * enums...) the class's own equals decides */
				equal = compared || t1.equals(t2);
			}
		}
		return equal;
	}

	public static List<Class<?>> getClassHierarchy(Object o) {
		return getClassHierarchy(o.getClass());
	}

	/**
	 * get class hierarchy of clazz, hierarchy[0] = clazz, hierarchy[1] =
	 * hierarchy[0].getSuperclass(), hierarchy[2] = hierarchy[1].getSuperclass()
	 * ... up to the last non-null superclass
	 */
	public static List<Class<?>> getClassHierarchy(Class<?> clazz) {
		// The returned list is the cached instance itself, shared by every caller. Example:
		// ArrayList gives [ArrayList, AbstractList, AbstractCollection, Object]; an interface or
		// primitive gives a one-element list.
		List<Class<?>> hierarchy = classHierarchyCache.get(clazz);
		if (hierarchy == null) {
			classHierarchyCache.put(clazz, hierarchy = new ArrayList<Class<?>>(8));
			while (clazz != null) {
				hierarchy.add(clazz);
				clazz = clazz.getSuperclass();
			}
		}

		return hierarchy;
	}

	public static Runnable getRunnable(final Object target, final Method method,
			final Object[] paramValues) {
		// Each run reinvokes the method and discards its result. paramValues is held by reference,
		// so changes to the array after this call are seen by later runs.
		return new Runnable() {
			@Override
			public void run() {
				try {
					method.invoke(target, paramValues);
				} catch (Exception e) {
					LangHelper.handleRuntime(e);
				}
			}
		};
	}

}
