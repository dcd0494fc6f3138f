/*
 * A single exception instance is created when the class loads and reused on every throw, so its
 * stack trace shows where the class was initialized, not where throwIt was called.
 */
package lorvario.util.lang;

public class IgnorableException  extends RuntimeException {

    private static final long serialVersionUID = -8189274302533445021L;
    static IgnorableException instance = new IgnorableException();

    public static void throwIt(){
        throw instance;
    }
}
