/*
 * Carries the game's startup configuration as public fields. loadSystemSettings reads them from
 * system properties, and writeSystemProperty writes them back one property at a time, both through
 * GenericSettings helpers scoped to this class. GdxMain uses title, the size fields and useGL2 to
 * construct the backend Application. The string constants hold property names that match field
 * names such as context, debug and screenId.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Screen;

import lorvario.common.gdx.impl.TransitionScreen;
import lorvario.context.IContext;
import lorvario.util.system.GenericSettings;

public class GdxGameSettings extends GenericSettings {

    public static final String CONTEXT = "context";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String DEBUG = "debug";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_SOFTWARE = "deviceSoftware";
    public static final String PACKAGE_NAME = "packageName";
    public static final String SCREEN_CLASS = "screenClass";
    public static final String SCREEN_ID = "screenId";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";

    public Class<? extends IContext> contextClass;
    public Class<? extends Screen> screenClass;
    public Class<? extends TransitionScreen> transitionScreenClass;
    public boolean debug;

    public String appName;
    public String debugSettingTypes;
    public int deviceSoftware;
    public String deviceModel;
    public String context = "classpath:context.xml";
    public int initThreadPriority = Thread.NORM_PRIORITY;
    public String initThreadName = "loader";
    public float maxDeltaTime = 0.1f;
    public long frameDelay = 16;
    public long minSleepTime = 8;
    public String countryCode;
    public String versionName;
    public int versionCode;
    public String packageName;
    public String screenId;

    public String title;
    /**
     * This window size is used when graphicsWidth or graphicsHeight is null. GdxMain checks each
     * one separately, so setting only graphicsWidth to 1280 gives a 1280 by 480 window.
     */
    public int width = 800;
    public int height = 480;
    public boolean stretch = true;
    public Class<? extends Screen> splashScreenClass;
    public boolean useGL2 = false;

    public Integer graphicsWidth;
    public Integer graphicsHeight;

    public boolean fontsLinearFilter = true;
    public String viewId = null;
    public String serviceBeans;
    public boolean skipSplash;

    public static void writeSystemProperty(String name, String value) {
        writeSystemProperty(GdxGameSettings.class, name, value);
    }

    public static GdxGameSettings loadSystemSettings() {
        // Loads a new instance with the class-based helper, then passes that same instance to the
        // second helper overload before returning it.
        GdxGameSettings settings = loadSystemSettings(GdxGameSettings.class);
        loadSystemSettings(settings, "");
        return settings;
    }
}
