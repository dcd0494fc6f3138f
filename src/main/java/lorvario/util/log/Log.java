package lorvario.util.log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A named log writing formatted lines to a PrintWriter. Priorities: 0 TRACE, 1 DEBUG, 2 INFO,
 * 3 WARN, 4 ERROR, 5 FATAL; a message is written when its priority is at least the log's.
 * The pattern may hold %date, %priority, %thread, %name and %message.
 */
public class Log {

    public static final int TRACE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int FATAL = 5;

    static final String[] PRIORITY_NAMES = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

    protected String name;
    protected int priority = INFO;
    protected String pattern = LogFactory.DEFAULT_PATTERN;
    protected PrintWriter writer;
    protected long timer = System.currentTimeMillis();

    /**
     * The priority with the given name (case ignored), or a number; INFO when unknown.
     */
    public static int priorityValue(String name) {
        for (int i = 0; i < PRIORITY_NAMES.length; i++) {
            if (PRIORITY_NAMES[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        try {
            return Integer.parseInt(name.trim());
        } catch (NumberFormatException e) {
            return INFO;
        }
    }

    public static String priorityName(int priority) {
        return priority >= 0 && priority < PRIORITY_NAMES.length ? PRIORITY_NAMES[priority] : String.valueOf(priority);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public void resetTimer() {
        timer = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the last resetTimer (or since the log was made).
     */
    public long getTimer() {
        return System.currentTimeMillis() - timer;
    }

    public boolean isEnabled(int priority) {
        return priority >= this.priority;
    }

    public boolean isDebugEnabled() {
        return isEnabled(DEBUG);
    }

    public boolean isInfoEnabled() {
        return isEnabled(INFO);
    }

    public void log(int priority, Object message, Throwable t) {
        if (isEnabled(priority)) {
            write(priority, format(priority, String.valueOf(message)), t);
        }
    }

    protected String format(int priority, String message) {
        return pattern.replace("%date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .replace("%priority", priorityName(priority)).replace("%thread", Thread.currentThread().getName())
                .replace("%name", String.valueOf(name)).replace("%message", message);
    }

    /**
     * Writes one formatted line (and the stack trace); subclasses may write elsewhere.
     */
    protected void write(int priority, String line, Throwable t) {
        PrintWriter w = writer != null ? writer : LogFactory.SYSTEM_OUT_WRITER;
        synchronized (w) {
            w.println(line);
            if (t != null) {
                t.printStackTrace(w);
            }
            w.flush();
        }
    }

    public void debug(Object message) {
        log(DEBUG, message, null);
    }

    public void debug(Object message, Throwable t) {
        log(DEBUG, message, t);
    }

    public void debug(String format, Object... args) {
        if (isEnabled(DEBUG)) {
            log(DEBUG, String.format(format, args), null);
        }
    }

    public void info(Object message) {
        log(INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        log(INFO, message, t);
    }

    public void info(String format, Object... args) {
        if (isEnabled(INFO)) {
            log(INFO, String.format(format, args), null);
        }
    }

    public void warn(Object message) {
        log(WARN, message, null);
    }

    public void warn(Object message, Throwable t) {
        log(WARN, message, t);
    }

    public void error(Object message) {
        log(ERROR, message, null);
    }

    public void error(Object message, Throwable t) {
        log(ERROR, message, t);
    }

    public void error(String format, Object... args) {
        if (isEnabled(ERROR)) {
            log(ERROR, String.format(format, args), null);
        }
    }

    public void fatal(Object message) {
        log(FATAL, message, null);
    }

    public void fatal(Object message, Throwable t) {
        log(FATAL, message, t);
    }
}
