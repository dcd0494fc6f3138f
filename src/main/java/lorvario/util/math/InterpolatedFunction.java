/*
 * Evaluates a function sampled at evenly spaced x values, starting at `minX` in steps of `stepX`,
 * by linear interpolation between neighbouring samples. Outside `minX`..`maxX` it returns the
 * first or last sample.
 */
package lorvario.util.math;

public class InterpolatedFunction implements Function.F1 {

    public float[] values;
    public float minX;
    public float maxX;

    public float stepX;

    @Override
    public float eval(float x) {
        if (x <= minX) {
            return values[0];
        } else {
            int lenM1 = values.length - 1;
            if (x >= maxX) {
                return values[lenM1];
            } else {
                // For example, with `minX` 0 and `stepX` 0.5, x = 1.2 gives xInt 2.4, index 2 and
                // frac 0.4, so the result is values[2] + 0.4 × (values[3] − values[2]).
                float xInt = (x - minX) / stepX;
                int index = (int) Math.floor(xInt);
                assert index < lenM1;

                float frac = xInt - index;
                if (frac == 0 ) {
                    return values[index];
                } else {
                    return values[index] + (values[index + 1] - values[index]) * frac;
                }
            }

        }


    }


}
