package lorvario.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Log that writes to android.util.Log (reached by reflection, so this class needs no Android
 * classes to compile). The tag is the last part of the log name.
 */
public class AndroidReflectionLog extends Log {

    static Method println;

    /**
     * Makes the LogFactory create AndroidReflectionLog instances.
     */
    public static void init() {
        try {
            println = Class.forName("android.util.Log").getMethod("println", int.class, String.class, String.class);
            LogFactory.setLog(AndroidReflectionLog.class);
        } catch (Exception e) {
            System.err.println("android.util.Log not available: " + e);
        }
    }

    @Override
    protected String format(int priority, String message) {
        return message;
    }

    @Override
    protected void write(int priority, String line, Throwable t) {
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            line = line + '\n' + sw;
        }
        String tag = name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
        try {
            // android.util.Log priorities run from VERBOSE=2 to ASSERT=7
            println.invoke(null, Math.min(priority + 2, 7), tag, line);
        } catch (Exception e) {
            super.write(priority, line, null);
        }
    }
}
