/*
 * Parses text into the primitive, wrapper and common library types listed in SUPPORTED_CLASSES.
 * getValue(String, Class) picks a branch by testing the target class against each candidate in a
 * fixed order. It delegates to the parse helpers for integers, dates and properties, and
 * getValue(NodeInfo, Class) feeds it the node's text. Date formats are created once per style and
 * kept in cache, and any exception during parsing is passed to rethrowAsRuntime with the class and
 * text.
 */
package lorvario.xstream.impl;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.IValueParser;
import lorvario.util.lang.value.MixedInt;
import lorvario.util.reflect.ReflectHelper;

public class BasicConverter extends AbstractConverter<Object> implements IValueParser
{
    public static final String ONE = "1";

    public static final String STRING_DELIMITER = ",";

    public static final String ZERO = "0";

    /**
     * Passed to the superclass constructor, which also derives the alias names from these classes.
     */
    public static Class<?>[] SUPPORTED_CLASSES = {
        boolean.class,
        Boolean.class,
        byte.class,
        Byte.class,
        char.class,
        Character.class,
        double.class,
        Double.class,
        float.class,
        Float.class,
        int.class,
        Integer.class,
        long.class,
        Long.class,
        short.class,
        Short.class,
        String.class,
        Class.class,
        Enum.class,
        Date.class,
        Properties.class,
        URL.class,
        MixedInt.class,
    };

    /**
     * parseDate tries these styles in this order and keeps the first successful parse.
     */
    public static int[] DEFAULT_DATE_FORMATS = {
        DateFormat.DEFAULT,
        DateFormat.FULL,
        DateFormat.LONG,
        DateFormat.MEDIUM,
        DateFormat.SHORT,
    };

    /**
     * Maps primitive type names, plus lower-case "string", to classes for Class-typed values;
     * lookups are case-sensitive, so "String" is not found here.
     */
    static Map<String, Class<?>> PRIMITIVE_CLASS_MAP = new HashMap<String, Class<?>>();
    static
    {
        PRIMITIVE_CLASS_MAP.put("boolean", boolean.class);
        PRIMITIVE_CLASS_MAP.put("byte", byte.class);
        PRIMITIVE_CLASS_MAP.put("char", char.class);
        PRIMITIVE_CLASS_MAP.put("double", double.class);
        PRIMITIVE_CLASS_MAP.put("float", float.class);
        PRIMITIVE_CLASS_MAP.put("int", int.class);
        PRIMITIVE_CLASS_MAP.put("long", long.class);
        PRIMITIVE_CLASS_MAP.put("short", short.class);
        PRIMITIVE_CLASS_MAP.put("string", String.class);
    }

    /**
     * Per-instance cache of DateFormat objects, keyed by "dateFormat" plus the style number.
     */
    private Map<Object, Object> cache = new HashMap<Object, Object>();

    public BasicConverter()
    {
        super(SUPPORTED_CLASSES);
    }

    @Override
    public Object getValue(NodeInfo nodeInfo, Class<?> propertyClass)
    {
        Object result = null;
        try {
            result = getValue(nodeInfo.getText(), propertyClass);
        } catch (Exception e) {
            rethrowAsRuntime("Failed get value of class " + propertyClass + " from nodeInfo: " + nodeInfo, e);
        }
        return result;
    }

    /**
     * Tries decimal first, then hexadecimal: "42" gives 42, "0x1F" and "#1F" give 31 once the
     * prefix is stripped, and "ff" with no prefix is also read as hex, giving 255. Null or blank
     * text gives null, and text that fails both ways throws NumberFormatException. Only the
     * emptiness check trims, so the text itself is parsed as given.
     */
    public Long parseLong(String text)
    {
        Long result = null;
        if (text != null && text.trim().length() > 0) {
            try {
                result = Long.valueOf(text);
            } catch (NumberFormatException e) {
                if (text.startsWith("0x")) {
                    text = text.substring(2);
                    result = new Long(Long.parseLong(text, 16));
                } else if (text.startsWith("#")) {
                    text = text.substring(1);
                    result = new Long(Long.parseLong(text, 16));
                } else {
                    result = new Long(Long.parseLong(text, 16));
                }
            }
        }
        return result;
    }

    /**
     * Same decimal-then-hex scheme as parseLong within int range, e.g. "0x10" gives 16.
     */
    public Integer parseInteger(String text)
    {
        Integer result = null;
        if (text != null && text.trim().length() > 0) {
            try {
                result = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                if (text.startsWith("0x")) {
                    text = text.substring(2);
                    result = new Integer(Integer.parseInt(text, 16));
                } else if (text.startsWith("#")) {
                    text = text.substring(1);
                    result = new Integer(Integer.parseInt(text, 16));
                } else {
                    result = new Integer(Integer.parseInt(text, 16));
                }
            }
        }
        return result;
    }

    /**
     * Same scheme within short range; a hex value above 7fff, such as "ffff", is out of range and
     * throws.
     */
    public Short parseShort(String text)

    {
        Short result = null;
        if (text != null && text.trim().length() > 0) {
            try {
                result = Short.valueOf(text);
            } catch (NumberFormatException e) {
                if (text.startsWith("0x")) {
                    text = text.substring(2);
                    result = new Short(Short.parseShort(text, 16));
                } else if (text.startsWith("#")) {
                    text = text.substring(1);
                    result = new Short(Short.parseShort(text, 16));
                } else {
                    result = new Short(Short.parseShort(text, 16));
                }
            }
        }
        return result;
    }

    /**
     * Same scheme within byte range; "80" gives 80 because the decimal parse succeeds first, while
     * "ff" gives 255 in hex, which is out of range and throws.
     */
    public Byte parseByte(String text)

    {
        Byte result = null;
        if (text != null && text.trim().length() > 0) {
            try {
                result = Byte.valueOf(text);
            } catch (NumberFormatException e) {
                if (text.startsWith("0x")) {
                    text = text.substring(2);
                    result = new Byte(Byte.parseByte(text, 16));
                } else if (text.startsWith("#")) {
                    text = text.substring(1);
                    result = new Byte(Byte.parseByte(text, 16));
                } else {
                    result = new Byte(Byte.parseByte(text, 16));
                }
            }
        }
        return result;
    }

    /**
     * Returns the first date any style parses under the default locale, or null when none match.
     */
    public Date parseDate(String text)
    {
        Date result = null;
        for (int i = 0; result == null && i < DEFAULT_DATE_FORMATS.length; i++) {
            DateFormat df = getDateFormat((DEFAULT_DATE_FORMATS[i]));
            try {
                result = df.parse(text);
            } catch (ParseException e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Null text gives null; otherwise the text is read in java.util.Properties format, one
     * key=value per line, and a read error is passed to LangHelper.throwRuntime.
     */
    public Properties parseProperties(String text)

    {
        Properties result = null;
        if (text != null) {
            result = new Properties();
            try {
                result.load(new StringReader(text));
            } catch (IOException e) {
                LangHelper.throwRuntime("Failed to read properties from text: " + text, e);
            }
        }
        return result;
    }

    /**
     * DateFormat.DEFAULT equals MEDIUM, so these two styles share one cached instance.
     */
    public DateFormat getDateFormat(int style)
    {
        String key = "dateFormat" + style;
        DateFormat result = (DateFormat) this.cache.get(key);
        if (result == null) {
            result = DateFormat.getDateInstance(style);
            this.cache.put(key, result);
        }
        return result;
    }

    /**
     * Null text gives null for every target type, primitives included. Otherwise the first
     * matching branch wins, and because each test is propertyClass.isAssignableFrom(candidate), a
     * supertype takes the first branch it accepts: for Object.class the boolean branch fires on
     * Boolean, so "abc" yields false.
     */
    @Override
    public <T> T getValue(String text, Class<T> propertyClass)
    {
        Object result = null;
        try {
            if (text != null) {
                if (propertyClass.isEnum()) {
                    // The text must be the constant's exact name.
                    result = Enum.valueOf((Class<? extends Enum>) propertyClass, text);
                } else if (isAssignableFrom(propertyClass, boolean.class, Boolean.class)) {
                    // "0" and "1" are accepted besides Boolean.valueOf, which returns true only
                    // for "true" ignoring case.
                    if (ZERO.equals(text))
                        result = Boolean.FALSE;
                    else if (ONE.equals(text))
                        result = Boolean.TRUE;
                    else
                        result = Boolean.valueOf(text);
                } else if (isAssignableFrom(propertyClass, byte.class, Byte.class)) {
                    result = parseByte(text);
                } else if (isAssignableFrom(propertyClass, char.class, Character.class)) {
                    // Only the first character is used; empty text makes charAt throw, which the
                    // outer catch passes on.
                    result = text.charAt(0);
                } else if (isAssignableFrom(propertyClass, double.class, Double.class)) {
                    result = Double.valueOf(text);
                } else if (isAssignableFrom(propertyClass, float.class, Float.class)) {
                    result = Float.valueOf(text);
                } else if (isAssignableFrom(propertyClass, int.class, Integer.class)) {
                    result = parseInteger(text);
                } else if (isAssignableFrom(propertyClass, long.class, Long.class)) {
                    result = parseLong(text);
                } else if (isAssignableFrom(propertyClass, short.class, Short.class)) {
                    result = parseShort(text);
                } else if (isAssignableFrom(propertyClass, String.class)) {
                    result = text;
                } else if (isAssignableFrom(propertyClass, Class.class)) {
                    Class cl;
                    // Names in PRIMITIVE_CLASS_MAP resolve there, e.g. "int" gives int.class; any
                    // other name goes to ReflectHelper.getClass.
                    if (isPrimitiveClass(text))
                        cl = getPrimitiveClass(text);
                    else
                        cl = ReflectHelper.getClass(text);
                    result = cl;
                } else if (isAssignableFrom(propertyClass, Date.class)) {
                    result = parseDate(text);
                } else if (isAssignableFrom(propertyClass, Properties.class)) {
                    result = parseProperties(text);
                } else if (isAssignableFrom(propertyClass, URL.class)) {
                    try {
                        result = new URL(text);
                    } catch (MalformedURLException e) {
                        rethrowAsRuntime("Failed to create URL: " + text, e);
                        text = null;
                        result = null;
                    }
                } else if (isAssignableFrom(propertyClass, MixedInt.class)) {
                    // Decimal only; unlike the integer branch, no hex fallback is tried.
                    result = new MixedInt(Integer.valueOf(text));
                } else {
                    // Reached for classes no branch accepts; the outer catch wraps this too.
                    throw new RuntimeException("Invalid property class: " + propertyClass);
                }
            } else {
                text = null;
                result = null;
            }

        } catch (Exception e) {
            rethrowAsRuntime("Failed get value of class " + propertyClass + " from text: " + text,  e);
        }
        return (T)result;
    }

    public static final boolean isPrimitiveClass(String className)
    {
        return PRIMITIVE_CLASS_MAP.containsKey(className);
    }

    public static final Class<?> getPrimitiveClass(String className)
    {
        return PRIMITIVE_CLASS_MAP.get(className);
    }
}
