/*
 * Base for converters that turn node text into typed values. The constructor records the classes a
 * converter handles and indexes them by lower-case simple name. getValue(NodeInfo, Class) takes
 * the node's text and hands it to the text-based getValue, which BasicConverter implements.
 * Failures are wrapped through rethrowAsRuntime, and the static isAssignableFrom helpers let a
 * subclass choose its parse branch.
 */
package lorvario.xstream.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.IValueParser;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public abstract class AbstractConverter<T> implements IContextAware, IValueParser
{
    protected IContext context;

    protected transient Log log = LogFactory.getLog(this);

    protected List<Class<?>> supportedClasses = new LinkedList<Class<?>>();

    protected Map<String, Class<?>> aliases = new HashMap<String, Class<?>>();

    public AbstractConverter()
    {
    }

    public AbstractConverter(Class<?>[] classes)
    {
        supportedClasses.addAll(Arrays.asList(classes));
        for (Class<?> c : classes) {
            // Keys are lower-case simple names, so a wrapper listed after its primitive overwrites
            // it: for boolean.class then Boolean.class the alias "boolean" ends up mapping to
            // Boolean.class, while int.class and Integer.class yield separate keys "int" and
            // "integer".
            aliases.put(c.getSimpleName().toLowerCase(Locale.ENGLISH), c);
        }
    }

    @Override
    public List<Class<?>> getSupportedClasses()
    {
        return supportedClasses;
    }

    public void setSupportedClasses(List<Class<?>> supportedClasses)
    {
        // Replaces the list only; the alias map keeps the entries built by the constructor.
        this.supportedClasses = supportedClasses;
    }

    protected void rethrowAsRuntime(String msg, Exception e)
    {
        LangHelper.throwRuntime(msg, e);
    }

    protected void failRetrieveValue(NodeInfo nodeInfo, Class<?> propertyClass, Exception e)
    {
        rethrowAsRuntime("Failed to retrieve value from " + nodeInfo + " of class " + propertyClass,  e);
    }

    public String getText(NodeInfo nodeInfo)
    {
        return nodeInfo.getObject() == null ? null : nodeInfo.getObject().toString();
    }

    public static boolean isAssignableFrom(Class<?> propertyClass, Class<?> clazz)
    {
        return propertyClass.isAssignableFrom(clazz);
    }

    public static boolean isAssignableFrom(Class<?> propertyClass, Class<?>... classes)
    {
        boolean result = false;
        int i = 0;
        // Stops at the first candidate that propertyClass accepts, and an empty array gives false.
        // For Number.class with (String.class, Integer.class) the loop tests String, then Integer,
        // and returns true.
        while (!result && i < classes.length) {
            result = propertyClass.isAssignableFrom(classes[i++]);
        }
        return result;
    }

    public Set<String> getAliases()
    {
        // This is the map's live key set, so it reflects any later change to aliases.
        return aliases.keySet();
    }

    public Class<?> getAliasClass(String alias)
    {
        return aliases.get(alias);
    }

    public T getValue(NodeInfo nodeInfo, Class<?> propertyClass)
    {
        Object result = null;
        try {
            result = getValue(nodeInfo.getText(), propertyClass);
        } catch (Exception e) {
            rethrowAsRuntime("Failed get value of class " + propertyClass + " from nodeInfo: " + nodeInfo, e);
        }
        return (T) result;
    }

    protected void throwInvalidType(String text, Class<?> propertyClass)
    {
        throw new RuntimeException("Can't parse value '" + text + "' - invalid type: " + propertyClass);
    }

    @Override
    public void setContext(IContext context)
    {
        this.context = context;
    }
}
