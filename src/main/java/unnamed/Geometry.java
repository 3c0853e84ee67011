package unnamed;

/**
 * Integer helpers for the fixed point engine: lengths are 24.8, factors 16.16.
 */
public final class Geometry {

    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }

    public static int max(int a, int b) {
        return (a > b) ? a : b;
    }

    /** a / b with 16 fractional bits, e.g. scale(176, 45056) = 256. */
    public static int scale(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /** The tighter of two fits. */
    public static int fitScale(int a, int b) {
        return min(a, b);
    }

    public static int distance(int w, int h) {
        return (int) Math.sqrt((double) w * w + (double) h * h);
    }
}
