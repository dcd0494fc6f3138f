/*
 * Groups function interfaces. F1 maps one float argument to a float result.
 */
package lorvario.util.math;

public interface Function {
    public interface F1 {
        float eval(float x);
    }


}
