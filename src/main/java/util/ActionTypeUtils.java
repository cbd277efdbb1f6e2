package util;

/** Values of an unboxed enum are its ordinal + 1. */
public final class ActionTypeUtils {

    private ActionTypeUtils() {
    }

    /** The enum ordinal of value x. */
    public static int ordinal(int x) {
        return x - 1;
    }
}
