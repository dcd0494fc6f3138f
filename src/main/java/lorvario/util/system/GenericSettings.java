/*
 * Creates settings objects of GenericSettings subclasses and fills their fields by reflection from
 * a Properties source, either system properties or parsed command-line arguments, using a key
 * prefix taken from the class name.
 */
package lorvario.util.system;

import java.util.Properties;

import lorvario.util.lang.ReflectionXmlStringViewAdapter;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class GenericSettings extends ReflectionXmlStringViewAdapter {
	
	public static <T extends GenericSettings> String getPrefix(Class<T> theClass) {
		// Cuts the canonical name after the last dot of the binary name, so a.b.Foo gives "Foo."
		// and nested a.b.Outer$Inner gives "Outer.Inner.".
		return theClass.getCanonicalName().substring(theClass.getName().lastIndexOf('.') + 1) + ".";
	}
	
	/** automated get prefix */
	public String getPrefix() {
		return getPrefix(getClass());
	}
	
	public static <T extends GenericSettings> T loadSettings(Class<T> theClass, Properties properties, String prefix) {
		T settings = ReflectHelper.newInstance(theClass);
        // A null prefix falls back to the instance's own getPrefix, which follows the runtime
        // subclass.
        ReflectHelper.injectFields(settings, properties, prefix == null ? settings.getPrefix() : prefix);
		return settings;
	}
	
	public static <T extends GenericSettings> T loadSystemSettings(Class<T> theClass) {
		return loadSettings(theClass, System.getProperties(), null);
	}
	
	public static <T extends GenericSettings> void loadSystemSettings(T instance, String prefix) {
        final Properties properties = System.getProperties();
        ReflectHelper.injectFields(instance, properties, prefix);
	}
	
	public static <T extends GenericSettings> void writeSystemProperty(Class<T> theClass, String name, String value) {
		System.setProperty(getPrefix(theClass) + name, value);
	}

    public static <T extends GenericSettings> T loadCliSettings(Class<T> type, String[] args, String optionsPrefix) {
        return loadSettings(type, StringHelper.parseCommandLineArgs(args), optionsPrefix);
    }

}
