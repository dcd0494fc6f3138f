/*
 * Static numeric helpers: three-way min and max, clamping, wrap-around counters, stepping toward a
 * target, linear remapping, distances, point-in-shape tests, rounding up to a power of two, and
 * random values. `random(int, int)` and `random()` share one time-seeded Random, while
 * `randomUniformDistribution` uses `Math.random`. A few methods delegate to others: the cyclic
 * overloads, `getDistance`, and the circle and ellipse tests, which first call
 * `isPointInsideRect`.
 */
package lorvario.util.math;

import java.util.List;
import java.util.Random;

public class CalcUtils {
    /**
     * Seeded with the clock once, when the class loads.
     */
    private static final Random mRandom = new Random(System.currentTimeMillis());

    public static float max(float paramA, float paramB, float paramC) {
        float result = paramA;
        // Takes the larger of A and B, then compares it with C. On a tie with C, C is returned.
        if ((paramA > paramB ? paramA : paramB) > paramC) {
            result = (paramA > paramB ? paramA : paramB);
        }
        else {
            result = paramC;
        }
        return result;
    }

    public static int max(int paramA, int paramB, int paramC) {
        int result = paramA;
        if ((paramA > paramB ? paramA : paramB) > paramC) {
            result = (paramA > paramB ? paramA : paramB);
        }
        else {
            result = paramC;
        }
        return result;
    }

    public static int min(int paramA, int paramB, int paramC) {
        int result = paramA;
        // Mirror of `max`. On a tie with C, C is returned.
        if ((paramA < paramB ? paramA : paramB) < paramC) {
            result = (paramA < paramB ? paramA : paramB);
        }
        else {
            result = paramC;
        }
        return result;
    }

    public static boolean compareFloats(float first, float second, float gap) {
        // Strict comparison: a difference exactly equal to `gap` counts as not equal.
        return Math.abs(first - second) < gap;
    }

    /**
     * The result lies in [a, b), so `random(3, 7)` yields 3 to 6. When `b` equals `a`, it returns
     * `a`. When `b` is less than `a`, the negative bound makes `Random.nextInt` throw
     * IllegalArgumentException.
     */
    public static int random(int a, int b) {
        final int diff = b - a;
        if (diff == 0) {
            return a;
        }
        return a + mRandom.nextInt(diff);
    }

    /**
     * Reversed bounds are swapped. The result lies in [start, end) because `Math.random` is below
     * 1.
     */
    public static double randomUniformDistribution(float startValue, float endValue) {
        float temp;

        // Set the end values of the range if they are reversed
        if (endValue < startValue) {
            temp = startValue;
            startValue = endValue;
            endValue = temp;
        }

        // Generate a uniformly distributed random number
        final float range = endValue - startValue;
        double randomVal = Math.random() * range;
        randomVal += startValue;

        // Return the number to the caller
        return randomVal;
    }

    public static Random random() {
        return mRandom;
    }


    /**
     * Any value at or above `endValue` wraps to `startValue`. For example, `cyclicNext(5, 0, 5)`
     * returns 0.
     */
    public static int cyclicNext(int value, int startValue, int endValue) {

        if (value < endValue) {
            return value + 1;
        }
        else {
            return startValue;
        }
    }

    /**
     * Counts decimal digits by dividing by ten: 0 and 9 give 1, 10 gives 2, 999 gives 3. A
     * negative value gives 1.
     */
    public static int getIntLevel(int value) {
        int result = 1;
        while (value >= 10) {
            value /= 10;
            result++;
        }
        return result;
    }

    /**
     * Any value at or below `startValue` wraps to `endValue`.
     */
    public static int cyclicPrev(int value, int startValue, int endValue) {

        if (value > startValue) {
            return value - 1;
        }
        else {
            return endValue;
        }
    }

    public static boolean isInRange(int value, int min, int max) {
        return (value >= min && value <= max);
    }

    /**
     * Squared distance, which is enough for comparing distances without taking a square root.
     */
    public static float getDistanceCoef(float x1, float y1, float x2, float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(getDistanceCoef(x1, y1, x2, y2));
    }

    public static int cyclic(boolean isNext, int value, int maxValue) {
        return isNext ? cyclicNext(value, maxValue) : cyclicPrev(value, maxValue);
    }

    /**
     * Wraps within 0..maxValue. Java's `%` keeps the sign of the dividend, so negative results are
     * shifted up. For example, delta -3 with value 1 and max 4 gives -2 % 5 = -2, which becomes 3.
     */
    public static int cyclic(int delta, int value, int maxValue) {
        int res = (value + delta) % (maxValue + 1);
        if (res < 0) {
            res += maxValue + 1;
        }
        return res;
    }

    public static int cyclicNext(int value, int maxValue) {
        return cyclicNext(value, 0, maxValue);
    }

    public static int cyclicPrev(int value, int maxValue) {
        return cyclicPrev(value, 0, maxValue);
    }

    /**
     * Steps up by one and stops at `max`.
     */
    public static int tillEnd(int value, int max) {
        return value < max ? value + 1 : max;
    }

    /**
     * Steps down by one and stops at `min`.
     */
    public static int tillStart(int value, int min) {
        return value > min ? value - 1 : min;
    }

    /**
     * Moves `value` toward `targetValue` by at most `intent` without overshooting. For example,
     * (2, 10, 3) gives 5, and (9, 10, 3) gives 10.
     */
    public static float intentValue(float value, float targetValue, float intent) {
        if (value != targetValue) {
            float offset;
            if (value < targetValue) {
                offset = value + intent;

                if (offset > targetValue) {
                    offset = targetValue;
                }

            }
            else {
                offset = value - intent;

                if (offset < targetValue) {
                    offset = targetValue;
                }
            }

            value = offset;
        }
        return value;
    }

    public static int intentValue(int value, int targetValue, int intent) {

        if (value != targetValue) {
            int offset;
            if (value < targetValue) {
                offset = value + intent;

                if (offset > targetValue) {
                    offset = targetValue;
                }

            }
            else {
                offset = value - intent;

                if (offset < targetValue) {
                    offset = targetValue;
                }
            }

            value = offset;
        }
        return value;
    }

    /**
     * Linear map from [startRange, endRange] onto the destination range. For example, 5 in 0..10
     * mapped to 100..200 gives 150. Equal source bounds divide by zero.
     */
    public static float remap(float value, float startRange, float endRange, float startRangeDest, float endRangeDest) {
        return (endRangeDest - startRangeDest) * (value - startRange) / (endRange - startRange) + startRangeDest;
    }

    public static int remap(int value, int startRange, int endRange, int startRangeDest, int endRangeDest) {
        // Multiplies before dividing to keep precision. Integer division truncates toward zero.
        // For example, `remap(3, 0, 10, 0, 100)` gives 30.
        int res = (value - startRange) * (endRangeDest - startRangeDest) / (endRange - startRange) + startRangeDest;

        if (res > endRangeDest) {
            return endRangeDest;
        }

        return res;
    }

    public static int limit(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        else if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Unlike the clamping overload, an out-of-range value is replaced by `defaultValue`.
     */
    public static int limit(int value, int min, int max, int defaultValue) {
        if (value >= min && value <= max) {
            return value;
        }
        return defaultValue;
    }

    public static float limit(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        else if (value > max) {
            return max;
        }
        return value;
    }

    public static float limit(float value, float min, float max, float defaultValue) {
        if (value < min || value > max) {
            return defaultValue;
        }
        return value;
    }

    public static boolean isPointInsideRect(float pointX,
                                            float pointY,
                                            float rectX,
                                            float rectY,
                                            float rectWidth,
                                            float rectHeight) {

        // All four edges count as inside.
        return pointX >= rectX && pointX <= rectX + rectWidth
                && pointY >= rectY && pointY <= rectY + rectHeight;

    }


    public static boolean isPointInsideCircle(float pointX,
                                              float pointY,
                                              float cx,
                                              float cy,
                                              float radius) {

        // The bounding square test rejects far points before the square root is taken. A point
        // exactly on the circle counts as outside.
        if (!isPointInsideRect(pointX, pointY, cx - radius, cy - radius, radius * 2, radius * 2)) {
            return false;
        }
        float dx = pointX - cx;
        float dy = pointY - cy;

        return (float) Math.sqrt(dx * dx + dy * dy) < radius;


    }

    public static boolean isPointInsideEllipse(float pointX,
                                               float pointY,
                                               float cx,
                                               float cy,
                                               float ellipseWidth,
                                               float ellipseHeight) {


        // The bounding box test rejects points outside the ellipse's box first.
        if (!isPointInsideRect(pointX, pointY, cx - ellipseWidth / 2, cy - ellipseHeight / 2, ellipseWidth, ellipseHeight)) {
            return false;
        }

        float dx = pointX - cx;
        float dy = pointY - cy;

        float dist = dx * dx / (ellipseWidth * ellipseWidth) + dy * dy / (ellipseHeight * ellipseHeight);

        return dist < 1.0f;


    }


    public static int nextPowerOfTwo(int value) {
        // `-value & value` isolates the lowest set bit, so this matches exact powers of two above
        // 1, which are returned unchanged.
        if ((value > 1) && ((-value & value) == value)) {
            return value;
        }

        int res = -1;
        // Tries 2, 4, ... up to 2^30 and takes the first that is at least `value`. For example, 5
        // gives 8, and 0 or 1 gives 2. Values above 2^30 leave the result at -1.
        for (int i = 0; i < 30; i++) {
            final int tmp = 2 << i;
            if (tmp >= value) {
                res = tmp;
                break;
            }
        }
        return res;
    }

    /**
     * A null list gives "". Every element is followed by ", ", including the last, so [1, 2] gives
     * "1, 2, ".
     */
    public static String toString(List list) {
        String result;
        if (list == null) {
            result = "";
        }
        else {
            final StringBuilder sb = new StringBuilder();
            for (Object o : list) {
                sb.append(String.valueOf(o)).append(", ");
            }

            result = sb.toString();
        }
        return result;
    }

    /**
     * Midpoint, computed as `v1` plus half the difference.
     */
    public static float median(float v1, float v2) {
        float step = (v2 - v1) / 2;

        return v1 + step;
    }


}
