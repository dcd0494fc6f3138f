/*
 * Base class for command-line programs: exec stores the raw arguments, parses them into Properties
 * through StringHelper, then calls the subclass's runMain. The static out helpers print to
 * standard output.
 */
package lorvario.util.lang;

import java.util.Properties;

import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public abstract class GenericMain {

    public static transient Log log = LogFactory.getLog(GenericMain.class);

    protected String[] args;

    protected Properties properties;


    public static void out(String line) {
        System.out.println(line);
    }

    public static void out(String format, Object... objects) {
        System.out.println(String.format(format, objects));
    }


    public static void out(Object o) {
        System.out.println(o == null ? "null" : o.toString());
    }


    public final void exec(String[] args) throws Exception {
        this.args = args;

         // Parsed before runMain so subclasses can read both args and properties from inside
         // runMain.
         properties = StringHelper.parseCommandLineArgs(args);
        runMain();
    }

    public static void main(String[] args) throws Exception {
    }

    protected abstract void runMain() throws Exception;

}
