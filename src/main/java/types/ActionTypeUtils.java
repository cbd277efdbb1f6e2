package types;

/** Values of an unboxed enum are its ordinal + 1; each stands for one bit of a flag field. */
public final class ActionTypeUtils {

    private ActionTypeUtils() {
    }

    /** The flag bit of value x: 1 is bit 0, 2 is bit 1, and so on. */
    public static int mask(int x) {
        // Int shifts use only the low 5 bits, so x above 32 wraps: 33 gives bit 0.
        return 1 << (x - 1);
    }

    /** The enum ordinal of value x. */
    public static int toIndex(int x) {
        return x - 1;
    }
}
