package lorvario.util.lang.value;

import java.io.Serializable;

import lorvario.util.math.CalcUtils;

/**
 * int wrapper that keeps its value masked in memory (a lighter companion of MixedInt).
 */
public class MixedInt2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mask = CalcUtils.random().nextInt();
    private int masked;

    public MixedInt2(int value) {
        masked = value ^ mask;
    }

    public int getValue() {
        return masked ^ mask;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
