package lorvario.util.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import lorvario.util.reflect.ReflectHelper;

/**
 * Prints any object through its public fields: simple values as attributes, other values
 * (collections, maps, arrays, beans) as nested elements. Fields marked @ToString(skip=true) are
 * left out.
 */
public class ReflectionXmlStringView implements IXmlStringView {

    protected final Object object;

    public ReflectionXmlStringView(Object object) {
        this.object = object;
    }

    public static String toString(Object object) {
        return new XmlStringBuilder(new ReflectionXmlStringView(object)).toString();
    }

    static boolean isSimple(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum || value instanceof Class;
    }

    static void attrs(Object object, XmlStringBuilder xb) {
        for (Field field : fields(object)) {
            Object value = ReflectHelper.getFieldValue(field, object);
            if (value == null || isSimple(value)) {
                xb.attr(field.getName(), value);
            }
        }
    }

    static void content(Object object, XmlStringBuilder xb) {
        for (Field field : fields(object)) {
            Object value = ReflectHelper.getFieldValue(field, object);
            if (value != null && !isSimple(value)) {
                xb.element(view(value), field.getName());
            }
        }
    }

    static Object view(Object value) {
        if (value instanceof IXmlStringView || isSimple(value)) {
            return value;
        }
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).entrySet();
        }
        if (value.getClass().isArray()) {
            java.util.List<Object> list = new java.util.ArrayList<Object>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            value = list;
        }
        if (value instanceof Collection) {
            final Collection<?> values = (Collection<?>) value;
            return new XmlStringViewAdapter() {
                @Override
                public void xmlContent(XmlStringBuilder xb) {
                    for (Object v : values) {
                        xb.element(v == null ? null : view(v), v == null ? null : v.getClass().getSimpleName());
                    }
                }
            };
        }
        return value instanceof Map.Entry ? value : new ReflectionXmlStringView(value);
    }

    static Collection<Field> fields(Object object) {
        Collection<Field> res = new java.util.ArrayList<Field>();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : ReflectHelper.getDeclaredFields(c)) {
                ToString a = field.getAnnotation(ToString.class);
                int m = field.getModifiers();
                if ((a == null || !a.skip()) && Modifier.isPublic(m) && !Modifier.isStatic(m)) {
                    res.add(field);
                }
            }
        }
        return res;
    }

    public void xmlAttrs(XmlStringBuilder xb) {
        attrs(object, xb);
    }

    public void xmlContent(XmlStringBuilder xb) {
        content(object, xb);
    }

    public String xmlName() {
        return object.getClass().getSimpleName();
    }
}
