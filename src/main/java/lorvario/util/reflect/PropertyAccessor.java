/*
 * Resolves a possibly dotted property path on a class to a field, a getter and a setter found by
 * reflection, then reads or writes that property on instances. A compound path such as a.b.c is
 * resolved segment by segment, each segment becoming a nested accessor resolved on the previous
 * segment's type, and reading walks those accessors in turn. Once resolved, an instance keeps its
 * members, and $ caches instances per class and path so repeated lookups reuse them.
 */
package lorvario.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;

/**
 * Simplest getter/setter for a property Provides direct reference to getter and setter methods
 * <p>
 * Supports properties path like
 * 
 * <pre>
 * Profile.location.ip
 * </pre>
 */
public class PropertyAccessor extends XmlStringViewAdapter {

	public static class ResolutionException extends RuntimeException {

		private static final long serialVersionUID = -542311473071886253L;

		public ResolutionException() {}

		public ResolutionException(String message, Throwable cause) {
			super(message, cause);
		}

		public ResolutionException(String message) {
			super(message);
		}

		public ResolutionException(Throwable cause) {
			super(cause);
		}

	}

	private static final String GET_PREFIX = "get";

	private static final String IS_PREFIX = "is";

	/**
	 * Length of the longest of the three prefixes, used to presize the name builder.
	 */
	private static final int MAX_PREFIX_LENGHT = 3;

	/**
	 * Separator for the compound property name like {@code location.ip}
	 */
	public static final char PROPERTY_SEPARATOR = '.';

	private static final String SET_PREFIX = "set";

	/**
	 * The key is the full class name, a ':' and the path, so the same path on two classes gets two
	 * entries.
	 */
	static final Map<String, PropertyAccessor> cache = new HashMap<String, PropertyAccessor>();

	/**
	 * Initial context for this property
	 */
	protected Class<?> contextClass;

	protected Field field;

	protected Method getter;

	/**
	 * Intermediate list for compound properties e.g. Playground.leader.teamCode<br>
	 * List of intermediate property accessors<br>
	 * In this case {Playground.leader, Team.teamCode}
	 */
	protected List<PropertyAccessor> intermediateList;

	/**
	 * Property path, possibly compound
	 */
	protected String path;

	/**
	 * Type of the property or null if not yet resolved
	 */
	protected Class<?> propertyClass;

	private String propertyName;

	/**
	 * True if the property was successfully resolved
	 */
	protected boolean resolved;

	protected Method setter;

	protected PropertyAccessor() {}

	protected PropertyAccessor(Class<?> contextClass, String path) {
		setPath(path);
		resolve(contextClass);
	}

	/**
	 * The constructor resolves immediately, so an unresolvable segment throws ResolutionException
	 * before anything is cached.
	 */
	public static PropertyAccessor $(Class<?> contextClass, String path) {
		String key = contextClass.getName() + ':' + path;
		PropertyAccessor pa = cache.get(key);
		if (pa == null) {
			pa = new PropertyAccessor(contextClass, path);
			cache.put(key, pa);
		}
		return pa;
	}

	/**
	 * Uses the runtime class of target, so a subclass gets its own cache entry.
	 */
	public static PropertyAccessor $(Object target, String path) {
		return $(target.getClass(), path);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String name) {
		this.path = name;
	}

	public Class<?> getContextClass() {
		return contextClass;
	}

	public void setContextClass(Class<?> contextClass) {
		this.contextClass = contextClass;
	}

	public Class<?> getPropertyClass() {
		return propertyClass;
	}

	public List<PropertyAccessor> getIntermediateList() {
		return intermediateList;
	}

	public Field getField() {
		return field;
	}

	public Method getGetter() {
		return getter;
	}

	public Method getSetter() {
		return setter;
	}

	/**
	 * @return true if the property can be read or written
	 */
	protected boolean resolve(Class<?> contextClass) {
		if (contextClass == null) {
			throw new NullPointerException("contextClass not specified");
		}
		// Once resolved, later calls skip straight to the capability check, even if a different
		// class is passed.
		if (!resolved) {
			this.contextClass = contextClass;
			if (path.indexOf(PROPERTY_SEPARATOR) != -1) {
				List<String> list = StringHelper.split(path, PROPERTY_SEPARATOR, null);
				int listSize = list.size();
				intermediateList = new ArrayList<PropertyAccessor>(listSize - 1);
				// e.g. a.b.c on class C gives accessors for a on C, b on a's type and c on b's
				// type, so the last one's context class becomes the target class.
				for (int i = 0; i < listSize; i++) {
					PropertyAccessor pi = new PropertyAccessor();
					pi.setPath(list.get(i));
					// A null type means the segment has no getter, setter or field on the current
					// class.
					Class<?> clazz = pi.getPropertyClass(contextClass);
					if (clazz == null) {
						throw new ResolutionException("Failed to resolve property '" + pi.getPath() + "' for "
								+ contextClass);
					}
					intermediateList.add(pi);
					contextClass = clazz;
				}
				propertyName = list.get(listSize - 1);
			}
			else {
				propertyName = path;
			}

			Class<?> targetClass = getTargetClass();

			StringBuilder sb = new StringBuilder(propertyName.length() + MAX_PREFIX_LENGHT);
			field = ReflectHelper.findField(targetClass, propertyName);
			if (field == null) {
				field = ReflectHelper.getDeclaredField(targetClass, propertyName);
			}
			//process getter:
			getter = ReflectHelper.findMethod(targetClass, buildAccessorName(sb, GET_PREFIX, propertyName), new Class<?>[0]);
			// Falls back to a zero-argument is<Name> method only when get<Name> is not found.
			if (getter == null) {
				getter = ReflectHelper.findMethod(targetClass, buildAccessorName(sb, IS_PREFIX, propertyName), new Class<?>[0]);
			}
			//process setter
			setter = ReflectHelper.findMethod(targetClass, buildAccessorName(sb, SET_PREFIX, propertyName), 1);
			// e.g. with a field of type Number, a getter returning Integer is kept, while one
			// returning Object is dropped.
			if (field != null) {
				//drop accessors whose types don't fit the field type
				if ((getter != null) && !field.getType().isAssignableFrom(getter.getReturnType())) {
					getter = null;
				}
				if ((setter != null) && !field.getType().isAssignableFrom(setter.getParameterTypes()[0])) {
					setter = null;
				}
			}
			// The property type prefers the getter's return type, then the setter's parameter
			// type, then the field type, and stays null when none was found.
			if (getter != null) {
				propertyClass = getter.getReturnType();
			}
			else if (setter != null) {
				propertyClass = setter.getParameterTypes()[0];
			}
			else if (field != null) {
				propertyClass = field.getType();
			}
			resolved = true;
		}
		// Returns false only when getter, setter and field are all null.
		return canGetProperty() || canSetProperty();
	}

	private String buildAccessorName(StringBuilder sb, String prefix, String name) {
		sb.setLength(0);
		// e.g. prefix get and name ip give getIp; an empty name makes charAt throw.
		sb.append(prefix).append(Character.toUpperCase(name.charAt(0))).append(name, 1, name.length());
		String s = sb.toString();
		return s;
	}

	protected Class<?> getTargetClass() {
		// For a compound path this is the class the last segment was resolved on, taken from the
		// last nested accessor.
		return isCompound() ? intermediateList.get(intermediateList.size() - 1).contextClass : contextClass;
	}

	public boolean isCompound() {
		return (intermediateList != null) && (intermediateList.size() > 0);
	}

	public Object getProperty(Object context) {
		assert context != null;
		// An unresolved accessor resolves against the runtime class of the first object it reads.
		if (!resolved) {
			resolve(context.getClass());
		}
		Object result = null;
		if (isCompound()) {
			result = context;
			for (int i = 0, listSize = intermediateList.size(); i < listSize; i++) {
				// After the first step, a null result means segment i-1 returned null, so the
				// error names that segment.
				if (result == null) {
					PropertyAccessor pa = intermediateList.get(i - 1);
					throw new NullPointerException("Property not found for " + pa);
				}
				// Each nested accessor reads from the previous result, and the last one yields the
				// final value.
				result = intermediateList.get(i).getProperty(result);
			}
		}
		else {
			//process getter and field only if pa is not compound
			try {
				if (getter != null) {
					result = getter.invoke(context);
				}
				else if (field != null) {
					result = ReflectHelper.getFieldValue(field, context);
				}
				else {
					LangHelper.throwRuntime("Unable to resolve property getter: " + this);
				}
			}
			catch (Exception e) {
				// Exceptions from the getter, the field read or the throwRuntime call all go to
				// handleRuntime.
				LangHelper.handleRuntime(e);
			}
		}
		return result;
	}

	public void setProperty(Object context, Object value) {
		resolve(context.getClass());
		if (isCompound()) {
			int last = intermediateList.size() - 1;
			Object target = context;
			// Stops before the last nested accessor, because this accessor's own setter or field,
			// resolved on the last segment's owner, writes to the object reached here.
			for (int i = 0; i < last; i++) {
				target = intermediateList.get(i).getProperty(target);
				if (target == null) {
					throw new NullPointerException("Null for property named '" + intermediateList.get(i).propertyName
							+ "' in a path '" + path + "' for target '" + context + "'");
				}
			}
			context = target;
		}
		try {
			if (setter != null) {
				setter.invoke(context, value);
			}
			else if (field != null) {
				ReflectHelper.setFieldValue(field, value, context);
			}
			else {
				LangHelper.throwRuntime("Unable to resolve property setter: " + this);
			}
		}
		catch (Exception e) {
			// Passes the failure to throwRuntime together with the target, value, value class,
			// field and setter.
			LangHelper.throwRuntime("Failed to set property:\r\n" +
					"target=" + context + "\r\n" +
					"value=" + value + "\r\n" +
					"valueClass=" + (value == null ? null : value.getClass()) + "\r\n" +
					"field=" + field + "\r\n" +
					"setter=" + setter,
					e);
		}
	}

	/**
	 * Resolution happens only on the first call, so a later call with another class returns the
	 * type from that first resolution.
	 */
	public Class<?> getPropertyClass(Class<?> target) {
		resolve(target);
		return propertyClass;
	}

	@Override
	public String toString() {
		return new XmlStringBuilder(this).toString();
	}

	/**
	 * @return true if has setter or field
	 */
	public boolean canSetProperty() {
		return (setter != null) || (field != null);
	}

	/**
	 * @return true if has getter or field
	 */
	public boolean canGetProperty() {
		return (getter != null) || (field != null);
	}

	@Override
	public void xmlAttrs(XmlStringBuilder xml) {
		xml.attr("contextClass", contextClass);
		xml.attr("path", path);
		xml.attr("propertyName", propertyName);
		xml.attr("propertyClass", propertyClass);
		xml.attr("field", field);
		xml.attr("getter", getter);
		xml.attr("setter", setter);
		xml.attr("resolved", resolved);
	}

	@Override
	public void xmlContent(XmlStringBuilder xml) {
		xml.elements(intermediateList);
	}
}
