package nat;

/**
 * Static helpers for arrays.
 */
final class ArrayUtils {

    /** Prevent instanciation. */
    private ArrayUtils() {
    }

    /** Each element of result becomes the sum of a and b at that index. */
    public static void sum(final double[] result, final double[] a, final double[] b) {
        // The loop runs over result's length, so a and b must be at least that long.
        for (int i = 0; i < result.length; i++) {
            result[i] = a[i] + b[i];
        }
    }
}
