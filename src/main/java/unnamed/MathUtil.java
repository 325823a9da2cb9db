/*
 * Clamps ints and floats into the range min to max, testing the lower bound first.
 */
package unnamed;

public class MathUtil {

    /**
     * If min > max, the lower test wins: clampInt(5, 10, 0) returns 10.
     */
    public static int clampInt(int value, int min, int max) {
        int result = value;
        if (value < min) {
            result = min;
        } else if (value > max) {
            result = max;
        }
        return result;
    }

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    static float clampFloat(float value, float min, float max) {
        float result = value;
        if (value < min) {
            result = min;
        } else if (value > max) {
            result = max;
        }
        return result;
    }
}
