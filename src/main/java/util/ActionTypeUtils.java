package util;

/** Values of an unboxed enum are its ordinal + 1. */
public final class ActionTypeUtils {

    private ActionTypeUtils() {
    }

    /** The enum ordinal of value x. */
    public static int ordinal(int x) {
        return x - 1;
    }

    /** The values of the enum, in ordinal order. */
    public static int[] actionTypeValues() {
        // A new array is returned on each call, so callers may change it.
        return new int[] {1, 2, 3, 4, 5};
    }
}
