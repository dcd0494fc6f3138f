/*
 * Bootstraps the game. createGame loads system properties from a classpath resource, builds a
 * GdxContextGameImpl, attaches the optional listener, creates the backend Application by
 * reflection when none is given, and calls init on the game with it. main and the overloads all
 * call createGame(Application, GdxContextGameListener), passing null for what they omit. The
 * backend class comes from the app system property, which setAppClass writes, and defaults to the
 * JOGL application.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import lorvario.common.gdx.impl.GdxContextGameImpl;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.SystemHelper;

public class GdxMain {

    /**
     * Default Java game
     */
    public static final String APP_DEFAULT = "com.badlogic.gdx.backends.jogl.JoglApplication";
    public static final String APP_JOGL = "com.badlogic.gdx.backends.jogl.JoglApplication";
    public static final String APP_LWJGL = "com.badlogic.gdx.backends.lwjgl.LwjglApplication";
    public static final String PARAM_APP = "app";
    public static final String PARAM_SKIN = "skin";

    public static final String SYSTEM_PROPERTIES_OBFUSCATED_RESOURCE = "classpath:system.properties.obf";
    public static final String SYSTEM_PROPERTIES_RESOURCE = "classpath:system.properties";


    /**
     * ApplicationListener, String title, int width, int height, boolean useGL2
     */
    static final Class<?>[] APPLICATION_CONSTRUCTOR_PARAMETER_TYPES = {ApplicationListener.class, String.class, int.class,
            int.class, boolean.class};
    protected static transient Log log = LogFactory.getLog(GdxMain.class);

    /**
     * Use this method if you do not want to handle initialization process
     * yourself
     */
    public static void main(String[] args) {
        createGame(null, null);
    }

    /**
     * Creates GDX application and starts game initialization process
     */
    public static GdxContextGame createGame(Application application, GdxContextGameListener listener) {
        GdxContextGame r = null;
        try {
            // The encoded resource is tried first. Only when it cannot be loaded or parsed is the
            // plain system.properties read.
            if (!injectSystemProperties(SYSTEM_PROPERTIES_OBFUSCATED_RESOURCE, true)) {
                injectSystemProperties(SYSTEM_PROPERTIES_RESOURCE, false);
            }

            GdxContextGameImpl g = new GdxContextGameImpl();
            r = g;
            if (listener != null) {
                g.addListener(listener);
            }
            if (application == null) {
                String t = System.getProperty(PARAM_APP, APP_DEFAULT);
                GdxGameSettings settings = g.getSettings();
                // The arguments follow APPLICATION_CONSTRUCTOR_PARAMETER_TYPES in order, with the
                // game itself as the ApplicationListener. A null graphicsWidth falls back to
                // width, so with the defaults the window is 800 by 480.
                application = ReflectHelper.newInstance(Application.class, t, APPLICATION_CONSTRUCTOR_PARAMETER_TYPES, new Object[] {
                        g, settings.title, settings.graphicsWidth == null ? settings.width : settings.graphicsWidth,
                        settings.graphicsHeight == null ? settings.height : settings.graphicsHeight, settings.useGL2 });
            }

            g.init(application);
            return g;
        } catch (Exception e) {
            // Any exception is logged and passed to LangHelper.handleRuntime. If that returns, r
            // is returned, which is the game when construction got that far and null otherwise.
            log.fatal(e, e);
            LangHelper.handleRuntime(e);
        }
        return r;
    }

    public static boolean injectSystemProperties(String resource, boolean deobfuscate) {
        try {
            boolean r = true;
            if (log.isDebugEnabled()) {
                log.debug("Loading system properties from " + IOHelper.getResourceURL(resource));
            }
            // When the flag is set, the resource text is decoded by StringHelper before it is
            // parsed.
            String s = IOHelper.getResourceString(resource);
            if (deobfuscate) {
                s = StringHelper.deobfuscate(s);
            }

            Properties p = new Properties();
            // Properties.load reads a byte stream as ISO-8859-1, so the string is encoded with the
            // same charset. Characters outside that charset become '?'.
            p.load(new ByteArrayInputStream(s.getBytes("ISO-8859-1")));
            SystemHelper.setSystemProperties(p, false);
            return r;

        } catch (Exception e) {
            // Any failure, from a missing resource to a parse error, ends here and yields false,
            // which createGame uses to fall back to the plain resource.
            log.warn("System properties not found: " + resource);
        }
        return false;
    }


    public static GdxContextGame createGame() {
        return createGame(null, null);
    }

    public static GdxContextGame createGame(Application application) {
        return createGame(application, null);
    }

    public static GdxContextGame createGame(GdxContextGameListener listener) {
        return createGame(null, listener);
    }

    public static void setAppClass(String appClass) {
        System.setProperty(PARAM_APP, appClass);
    }
}
