/*
 * Creates and caches named Log objects through a lazily created singleton. The constructor loads
 * `classpath:log.properties`, or uses empty properties if loading fails. It then copies every
 * system property starting with "log." with that prefix removed, replacing any file entry with the
 * same key. A request for a name returns the cached Log, or builds one from the configured log
 * class and gives it the name, a priority from the properties, the default pattern and a writer on
 * System.out. The priority lookup walks from the full dotted name up through its parents.
 */
package lorvario.util.log;

import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class LogFactory {

    // --------------------------------- Configuration constants

    public static final char PATH_SEPARATOR = '.';

    public static final int DEFAULT_PRIORITY = 2;

    public static final String PREFIX_PRIORITY = "priority";

    public static final String CONFIG_RESOURCE = "classpath:log.properties";
    public static final String LOG_KEY_PREFIX = "log.";

    public static final String DEFAULT_PATTERN = "%date - %priority - %thread - %message";

    public static final String PROPERTY_LOG_CLASS_NAME = "lorvario.util.log.class";
    /**
     * One writer shared by every Log this factory creates.
     */
    static final PrintWriter SYSTEM_OUT_WRITER = new PrintWriter(System.out);

    protected static LogFactory instance = null;

    /**
     * Synchronized so that only one instance is built. The first call also performs the property
     * loading done in the constructor.
     */
    public static synchronized LogFactory getInstance() {
        if (null == instance)
            instance = new LogFactory();
        return instance;
    }

    // ------------------------------------------- API

    public static void setLog(Class<? extends Log> logClass) {
        // Only affects Logs created afterwards. Logs already in the cache keep the class they were
        // built with.
        getInstance().logClass = logClass;
    }



    /**
     * Returns root logger instance
     */
    public static Log getLog() {
        return getLog("ROOT");
    }

    /**
     *
     * @param name
     *          Dot-separated name of the logger: <CODE>package.Class.method</CODE> .
     *
     * @return Log object.
     */
    public static Log getLog(String name) {
        return getInstance().findLog(name);
    }


    /**
     * Uses the fully qualified class name, so priority keys can target a package or any parent
     * package.
     */
    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    /**
     * The object must be non-null, because its class is read.
     */
    public static Log getLog(Object object) {
        return getLog(object.getClass());
    }

    // ----------------------------------------------  IMPLEMENTATION

    protected Map<String, Log> logs = new HashMap<String, Log>();
    protected Properties properties;

    Class<? extends Log> logClass;

    protected LogFactory() {
        try {
            System.out.println("Loading log properties from resource: " + CONFIG_RESOURCE);
            URL resourceURL = IOHelper.getResourceURL(CONFIG_RESOURCE);
            System.out.println("Resolved log properties resource url: " + resourceURL);
            properties = IOHelper.getResourceProperties(CONFIG_RESOURCE);
        }
        catch (Exception e) {
            System.err.println("Failed to load log properties from resource: " + CONFIG_RESOURCE);
            properties = new Properties();
        }

        Properties sysProperties = System.getProperties();

        for (Object kk : sysProperties.keySet()) {
            String k = (String) kk;
            if (k.startsWith(LOG_KEY_PREFIX)) {
                // For example, a system property "log.priority.app" becomes key "priority.app" and
                // overrides that key from the file.
                properties.put(k.substring(LOG_KEY_PREFIX.length()), sysProperties.getProperty(k));
            }
        }
    }

    /**
     * Lookup and creation run under this instance's lock, so concurrent calls for one name share a
     * single cached Log.
     */
    private synchronized Log findLog(String name) {
        Log res = logs.get(name);
        return res != null ? res : createLog(name);
    }

    private Log createLog(String name) {
        Log res = logs.get(name);
        if (res == null) {
            // Resolved once, from `setLog`, the "lorvario.util.log.class" system property, or
            // plain Log, and then kept for all later Logs.
            if (logClass == null) {

                String logClassName = System.getProperty(PROPERTY_LOG_CLASS_NAME);

                if (logClassName != null) {
                    logClass = ReflectHelper.getClass(logClassName);
                }
                else {
                    logClass = Log.class;
                }

            }

            try {
                res = logClass.newInstance();
            }
            catch (Exception e) {
                // Instantiation errors are reported through `LangHelper.throwRuntime`, with the
                // log class in the message.
                LangHelper.throwRuntime("Failed to instantiate log from " + logClass, e);
            }
            res.setName(name);
            res.setPriority(getPriorityLevel(name));
            res.setPattern(DEFAULT_PATTERN);
            res.setWriter(SYSTEM_OUT_WRITER);
            logs.put(name, res);
        }
        return res;
    }

    /**
     * For the name "a.b.C", looks up "priority.a.b.C" and its parents, falling back to the name of
     * priority level 2. `Log.priorityValue` converts the found name into a level.
     */
    private int getPriorityLevel(String name) {
        return Log.priorityValue(
                getPropertyOrDefault(
                        PREFIX_PRIORITY + PATH_SEPARATOR + name,
                        Log.priorityName(DEFAULT_PRIORITY)));
    }

    // looks up the property, falling back to ever shorter dot-separated parent keys
    private String getPropertyOrDefault(String property, String defaultValue) {
        String res = properties.getProperty(property);
        if (res == null) {
            // For "priority.a.b.C" the tokens are [priority, a, b, C]. The loop then tries
            // "priority.a.b", "priority.a" and "priority" in turn, so a bare "priority" key acts
            // as a global setting.
            List<String> tokens = StringHelper.split(property, PATH_SEPARATOR, null);
            int i = tokens.size() - 1;
            while (res == null && i > 0) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < i; j++) {
                    if (j > 0)
                        sb.append(PATH_SEPARATOR);
                    sb.append(tokens.get(j));
                }
                res = properties.getProperty(sb.toString());
                i--;
            }
        }
        return res != null ? res : defaultValue;
    }
}
