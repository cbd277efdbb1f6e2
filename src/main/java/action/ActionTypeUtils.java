package action;

/** Values of an unboxed enum are its ordinal + 1. */
public final class ActionTypeUtils {

    private ActionTypeUtils() {
    }

    /** The enum ordinal of status value x: 1 is case 0, 2 is case 1, and so on. */
    public static int getCode(int x) {
        // A value of 0 or less gives a negative ordinal, which no enum has.
        return x - 1;
    }
}
