// Stand-in for libGDX 0.9.6's Json: writes objects to JSON and reads them back by reflection (public and
// non-public fields, no transient or static ones). A "class" entry names the type where it differs from the
// expected one. Parsed JSON ("jsonData") is a LinkedHashMap<String, Object> for objects, an ArrayList for arrays,
// a String, an Integer/Long/Double, a Boolean or null. Per-type Serializers replace the reflection.
package com.badlogic.gdx.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {
	private static final String CLASS_TAG = "class";

	private final Map<Class, Serializer> serializers = new HashMap<Class, Serializer>();
	private StringBuilder out;
	/** Per open object/array: whether something was written into it yet. */
	private final ArrayList<boolean[]> open = new ArrayList<boolean[]>();

	public interface Serializer<T> {
		void write(Json json, T object, Class knownType);

		T read(Json json, Object jsonData, Class type);
	}

	public <T> void setSerializer(Class<T> type, Serializer<T> serializer) {
		serializers.put(type, serializer);
	}

	public String toJson(Object object) {
		StringBuilder previous = out;
		out = new StringBuilder();
		try {
			writeValue(object, object == null ? null : object.getClass());
			return out.toString();
		} finally {
			out = previous;
		}
	}

	// ----- writing

	private void separator() {
		if (open.isEmpty()) return;
		boolean[] state = open.get(open.size() - 1);
		if (state[0]) out.append(',');
		state[0] = true;
	}

	private void name(String name) {
		separator();
		quote(name);
		out.append(':');
	}

	private void quote(String value) {
		out.append('"');
		for (int i = 0, n = value.length(); i < n; i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				out.append('\\').append(c);
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
				else out.append(c);
			}
		}
		out.append('"');
	}

	public void writeObjectStart() {
		separator();
		out.append('{');
		open.add(new boolean[1]);
	}

	public void writeObjectEnd() {
		open.remove(open.size() - 1);
		out.append('}');
	}

	/** Writes a named entry of the current object. */
	public void writeValue(String name, Object value) {
		name(name);
		open.add(new boolean[1]);
		writeValue(value, value == null ? null : value.getClass());
		open.remove(open.size() - 1);
	}

	/** Writes a value; a "class" entry is added to objects whose class is not knownType. */
	public void writeValue(Object value, Class knownType) {
		separator();
		if (value == null) {
			out.append("null");
			return;
		}
		Class type = value.getClass();
		Serializer serializer = serializers.get(type);
		if (serializer != null) {
			open.add(new boolean[1]);
			serializer.write(this, value, knownType);
			open.remove(open.size() - 1);
		} else if (value instanceof CharSequence || value instanceof Character) {
			quote(value.toString());
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Enum) {
			quote(((Enum) value).name());
		} else if (type.isArray()) {
			out.append('[');
			open.add(new boolean[1]);
			for (int i = 0, n = java.lang.reflect.Array.getLength(value); i < n; i++)
				writeValue(java.lang.reflect.Array.get(value, i), type.getComponentType());
			open.remove(open.size() - 1);
			out.append(']');
		} else if (value instanceof Collection && (knownType == null || type == knownType || type == ArrayList.class)) {
			out.append('[');
			open.add(new boolean[1]);
			for (Object item : (Collection) value)
				writeValue(item, null);
			open.remove(open.size() - 1);
			out.append(']');
		} else {
			out.append('{');
			open.add(new boolean[1]);
			if (knownType != type) writeEntry(CLASS_TAG, type.getName(), String.class);
			if (value instanceof Collection) {
				name("items");
				writeValue(new ArrayList((Collection) value), ArrayList.class);
			} else if (value instanceof Map) {
				for (Map.Entry entry : ((Map<?, ?>) value).entrySet())
					writeEntry(String.valueOf(entry.getKey()), entry.getValue(), null);
			} else {
				try {
					for (Field field : fields(type))
						writeEntry(field.getName(), field.get(value), field.getType());
				} catch (IllegalAccessException ex) {
					throw new SerializationException("Error writing " + type.getName(), ex);
				}
			}
			open.remove(open.size() - 1);
			out.append('}');
		}
	}

	private void writeEntry(String name, Object value, Class knownType) {
		name(name);
		open.add(new boolean[1]);
		writeValue(value, knownType);
		open.remove(open.size() - 1);
	}

	/** Serialized fields, those of superclasses first. */
	private static List<Field> fields(Class type) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			int index = 0;
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
				field.setAccessible(true);
				fields.add(index++, field);
			}
		}
		return fields;
	}

	private static Field field(Class type, String name) {
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					return field;
				}
		return null;
	}

	public String prettyPrint(String json) {
		StringBuilder builder = new StringBuilder();
		prettyPrint(new Parser(json).parse(), builder, 0);
		return builder.toString();
	}

	private void prettyPrint(Object value, StringBuilder builder, int indent) {
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			if (map.isEmpty()) {
				builder.append("{}");
				return;
			}
			builder.append("{\n");
			int i = 0;
			for (Map.Entry entry : map.entrySet()) {
				indent(builder, indent + 1);
				builder.append(toJson(String.valueOf(entry.getKey()))).append(": ");
				prettyPrint(entry.getValue(), builder, indent + 1);
				builder.append(++i < map.size() ? ",\n" : "\n");
			}
			indent(builder, indent);
			builder.append('}');
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			builder.append('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) builder.append(", ");
				prettyPrint(list.get(i), builder, indent + 1);
			}
			builder.append(']');
		} else {
			builder.append(toJson(value));
		}
	}

	private static void indent(StringBuilder builder, int indent) {
		for (int i = 0; i < indent; i++)
			builder.append('\t');
	}

	// ----- reading

	public <T> T fromJson(Class<T> type, String json) {
		return readValue(type, null, new Parser(json).parse());
	}

	public <T> T fromJson(Class<T> type, FileHandle file) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = file.reader(8192)) {
			char[] buffer = new char[8192];
			for (int n; (n = reader.read(buffer)) != -1;)
				text.append(buffer, 0, n);
		} catch (IOException ex) {
			throw new SerializationException("Error reading file: " + file, ex);
		}
		try {
			return fromJson(type, text.toString());
		} catch (RuntimeException ex) {
			throw new SerializationException("Error reading file: " + file, ex);
		}
	}

	/** Reads the named entry of an object node. */
	public <T> T readValue(String name, Class<T> type, Object jsonData) {
		return readValue(type, null, ((Map<?, ?>) jsonData).get(name));
	}

	/** Converts parsed JSON to the type (elementType: of collection and map items; either may be null). */
	public <T> T readValue(Class<T> type, Class elementType, Object jsonData) {
		if (jsonData instanceof Map && ((Map) jsonData).get(CLASS_TAG) instanceof String) {
			String className = (String) ((Map) jsonData).get(CLASS_TAG);
			try {
				type = (Class<T>) Class.forName(className);
			} catch (ClassNotFoundException ex) {
				throw new SerializationException("Class not found: " + className, ex);
			}
		}
		if (type != null) {
			Serializer serializer = serializers.get(type);
			if (serializer != null) return (T) serializer.read(this, jsonData, type);
		}
		if (jsonData == null) return null;
		if (type == null || type == Object.class) return (T) jsonData;
		if (type.isPrimitive()) type = (Class<T>) boxed(type);
		if (type == String.class || type == CharSequence.class) return (T) String.valueOf(jsonData);
		if (jsonData instanceof Number || jsonData instanceof String && Number.class.isAssignableFrom(type)) {
			Number number = jsonData instanceof Number ? (Number) jsonData : Double.valueOf((String) jsonData);
			if (type == Integer.class) return (T) Integer.valueOf(number.intValue());
			if (type == Long.class) return (T) Long.valueOf(number.longValue());
			if (type == Float.class) return (T) Float.valueOf(number.floatValue());
			if (type == Double.class) return (T) Double.valueOf(number.doubleValue());
			if (type == Short.class) return (T) Short.valueOf(number.shortValue());
			if (type == Byte.class) return (T) Byte.valueOf(number.byteValue());
			if (type.isInstance(number)) return (T) number;
		}
		if (type == Boolean.class) return (T) (jsonData instanceof Boolean ? jsonData : Boolean.valueOf(jsonData.toString()));
		if (type == Character.class) return (T) Character.valueOf(jsonData.toString().charAt(0));
		if (type.isEnum()) return (T) Enum.valueOf((Class<Enum>) type, jsonData.toString());
		if (type.isArray()) {
			List<?> list = (List<?>) jsonData;
			Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), list.size());
			for (int i = 0; i < list.size(); i++)
				java.lang.reflect.Array.set(array, i, readValue(type.getComponentType(), null, list.get(i)));
			return (T) array;
		}
		if (Collection.class.isAssignableFrom(type)) {
			if (jsonData instanceof Map) jsonData = ((Map) jsonData).get("items");
			Collection collection = type.isInterface() ? new ArrayList() : (Collection) newInstance(type);
			for (Object item : (List<?>) jsonData)
				collection.add(readValue(elementType, null, item));
			return (T) collection;
		}
		Map<String, Object> node = (Map<String, Object>) jsonData;
		if (Map.class.isAssignableFrom(type)) {
			Map map = type.isInterface() ? new HashMap() : (Map) newInstance(type);
			for (Map.Entry<String, Object> entry : node.entrySet())
				if (!entry.getKey().equals(CLASS_TAG)) map.put(entry.getKey(), readValue(elementType, null, entry.getValue()));
			return (T) map;
		}
		Object object = newInstance(type);
		for (Map.Entry<String, Object> entry : node.entrySet()) {
			if (entry.getKey().equals(CLASS_TAG)) continue;
			Field field = field(type, entry.getKey());
			if (field == null) continue;
			try {
				field.set(object, readValue(field.getType(), elementType(field), entry.getValue()));
			} catch (IllegalAccessException | RuntimeException ex) {
				throw new SerializationException("Error reading field " + field.getName() + " of " + type.getName(), ex);
			}
		}
		return (T) object;
	}

	private static Class elementType(Field field) {
		Type generic = field.getGenericType();
		if (!(generic instanceof ParameterizedType)) return null;
		Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
		Type last = args[args.length - 1];
		return last instanceof Class ? (Class) last : null;
	}

	private static Class boxed(Class type) {
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}

	private static Object newInstance(Class type) {
		try {
			Constructor constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception ex) {
			throw new SerializationException("Class cannot be created (missing no-arg constructor): " + type.getName(), ex);
		}
	}

	/** JSON parser; also accepts unquoted names and values as libGDX's does. */
	private static class Parser {
		private final String text;
		private int pos;

		Parser(String text) {
			this.text = text;
		}

		Object parse() {
			Object value = value();
			skip();
			if (pos < text.length()) throw error("Unexpected text");
			return value;
		}

		private SerializationException error(String message) {
			return new SerializationException(message + " at " + pos + ": "
				+ text.substring(Math.max(0, pos - 20), Math.min(text.length(), pos + 20)));
		}

		private void skip() {
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (Character.isWhitespace(c)) pos++;
				else if (text.startsWith("//", pos)) {
					while (pos < text.length() && text.charAt(pos) != '\n')
						pos++;
				} else if (text.startsWith("/*", pos)) {
					int end = text.indexOf("*/", pos + 2);
					pos = end == -1 ? text.length() : end + 2;
				} else break;
			}
		}

		private Object value() {
			skip();
			if (pos >= text.length()) throw error("Unexpected end");
			char c = text.charAt(pos);
			if (c == '{') {
				pos++;
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				while (true) {
					skip();
					if (pos < text.length() && text.charAt(pos) == '}') {
						pos++;
						return map;
					}
					Object name = value();
					skip();
					if (pos >= text.length() || text.charAt(pos) != ':') throw error("Expected ':'");
					pos++;
					map.put(String.valueOf(name), value());
					skip();
					if (pos < text.length() && text.charAt(pos) == ',') pos++;
				}
			}
			if (c == '[') {
				pos++;
				ArrayList<Object> list = new ArrayList<Object>();
				while (true) {
					skip();
					if (pos < text.length() && text.charAt(pos) == ']') {
						pos++;
						return list;
					}
					list.add(value());
					skip();
					if (pos < text.length() && text.charAt(pos) == ',') pos++;
				}
			}
			if (c == '"') return string();
			int start = pos;
			while (pos < text.length() && ",:]}\n\r".indexOf(text.charAt(pos)) == -1)
				pos++;
			String word = text.substring(start, pos).trim();
			if (word.isEmpty()) throw error("Expected a value");
			if (word.equals("null")) return null;
			if (word.equals("true")) return Boolean.TRUE;
			if (word.equals("false")) return Boolean.FALSE;
			if (word.matches("-?\\d+")) {
				long value = Long.parseLong(word);
				return value == (int) value ? (Object) (int) value : (Object) value;
			}
			if (word.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return Double.valueOf(word);
			return word;
		}

		private String string() {
			StringBuilder builder = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= text.length()) throw error("Unterminated string");
				char c = text.charAt(pos++);
				if (c == '"') return builder.toString();
				if (c != '\\') {
					builder.append(c);
					continue;
				}
				char e = text.charAt(pos++);
				switch (e) {
				case 'n':
					builder.append('\n');
					break;
				case 'r':
					builder.append('\r');
					break;
				case 't':
					builder.append('\t');
					break;
				case 'b':
					builder.append('\b');
					break;
				case 'f':
					builder.append('\f');
					break;
				case 'u':
					builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default:
					builder.append(e);
				}
			}
		}
	}
}
