package com.cm;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches reflection lookups (methods, fields, annotations). Methods and declared fields are
 * searched in the class and then up its superclasses, and made accessible; lookups that find
 * nothing return null (and are cached too).
 */
public class ReflectCache {

	private static final Object NONE = new Object();

	private final Map<Object, Object> cache = new HashMap<Object, Object>();

	private synchronized Object get(Object key) {
		return cache.get(key);
	}

	private synchronized <T> T put(Object key, T value) {
		cache.put(key, value == null ? NONE : value);
		return value;
	}

	@SuppressWarnings("unchecked")
	private static <T> T value(Object cached) {
		return cached == NONE ? null : (T) cached;
	}

	/**
	 * The method with exactly these parameter types (null means none), else the first one whose
	 * parameters accept them.
	 */
	public Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
		Class<?>[] params = parameterTypes == null ? new Class<?>[0] : parameterTypes;
		Object key = Arrays.asList(type, name, Arrays.asList(params));
		Object cached = get(key);
		if (cached != null) {
			return value(cached);
		}
		Method result = null;
		for (Class<?> c = type; c != null && result == null; c = c.getSuperclass()) {
			try {
				result = c.getDeclaredMethod(name, params);
			} catch (NoSuchMethodException e) {
				// look further
			}
		}
		if (result == null) {
			result = search(type, name, params.length, params);
		}
		return put(key, accessible(result));
	}

	public Method findMethod(Class<?> type, String name, Class<?> parameterType) {
		return findMethod(type, name, new Class<?>[] { parameterType });
	}

	/**
	 * The first method with this name and number of parameters.
	 */
	public Method findMethod(Class<?> type, String name, int parameterCount) {
		Object key = Arrays.asList(type, name, parameterCount);
		Object cached = get(key);
		return cached != null ? (Method) value(cached) : put(key, accessible(search(type, name, parameterCount, null)));
	}

	private static Method search(Class<?> type, String name, int parameterCount, Class<?>[] params) {
		for (Method m : type.getMethods()) {
			if (matches(m, name, parameterCount, params)) {
				return m;
			}
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (matches(m, name, parameterCount, params)) {
					return m;
				}
			}
		}
		return null;
	}

	private static boolean matches(Method m, String name, int parameterCount, Class<?>[] params) {
		if (!m.getName().equals(name) || m.getParameterTypes().length != parameterCount || m.isBridge()) {
			return false;
		}
		if (params != null) {
			Class<?>[] types = m.getParameterTypes();
			for (int i = 0; i < params.length; i++) {
				if (params[i] != null && !types[i].isAssignableFrom(params[i])) {
					return false;
				}
			}
		}
		return true;
	}

	private static <T extends java.lang.reflect.AccessibleObject> T accessible(T member) {
		if (member != null) {
			try {
				member.setAccessible(true);
			} catch (RuntimeException e) {
				// not accessible from here (e.g. JDK internals); public members still work
			}
		}
		return member;
	}

	/**
	 * The public field (also inherited) with this name.
	 */
	public Field findField(Class<?> type, String name) {
		Object key = Arrays.asList("field", type, name);
		Object cached = get(key);
		if (cached != null) {
			return value(cached);
		}
		Field result = null;
		try {
			result = type.getField(name);
		} catch (NoSuchFieldException e) {
			// none
		}
		return put(key, result);
	}

	/**
	 * The field with this name declared by the class or one of its superclasses, of any access.
	 */
	public Field getDeclaredField(Class<?> type, String name) {
		Object key = Arrays.asList("declaredField", type, name);
		Object cached = get(key);
		if (cached != null) {
			return value(cached);
		}
		Field result = null;
		for (Class<?> c = type; c != null && result == null; c = c.getSuperclass()) {
			try {
				result = c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look further
			}
		}
		return put(key, accessible(result));
	}

	public <A extends Annotation> A getAnnotation(AnnotatedElement element, Class<A> annotationClass) {
		Object key = Arrays.asList("annotation", element, annotationClass);
		Object cached = get(key);
		return cached != null ? (A) value(cached) : put(key, element.getAnnotation(annotationClass));
	}

	public Collection<Annotation> getAnnotations(AnnotatedElement element) {
		Object key = Arrays.asList("annotations", element);
		Object cached = get(key);
		return cached != null ? (Collection<Annotation>) value(cached)
				: put(key, Collections.unmodifiableList(Arrays.asList(element.getAnnotations())));
	}

	/**
	 * The fields declared by the class itself (not inherited ones), made accessible.
	 */
	public Collection<Field> getDeclaredFields(Class<?> type) {
		Object key = Arrays.asList("declaredFields", type);
		Object cached = get(key);
		if (cached != null) {
			return value(cached);
		}
		Field[] fields = type.getDeclaredFields();
		for (Field f : fields) {
			accessible(f);
		}
		return put(key, Collections.unmodifiableList(Arrays.asList(fields)));
	}

	/**
	 * The public fields of the class, inherited ones included.
	 */
	public Collection<Field> getFields(Class<?> type) {
		Object key = Arrays.asList("fields", type);
		Object cached = get(key);
		return cached != null ? (Collection<Field>) value(cached)
				: put(key, Collections.unmodifiableList(Arrays.asList(type.getFields())));
	}
}
