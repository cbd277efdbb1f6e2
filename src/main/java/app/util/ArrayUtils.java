package app.util;

import androidx.annotation.RecentlyNonNull;

import compat.Equality;

/**
 * Array Helpers.
 */
public final class ArrayUtils {

    /**
     * Determine whether {@code value} belongs to the {@code array}.
     */
    public static <T> boolean contains(@RecentlyNonNull final T[] array, @RecentlyNonNull final T value) {
        // If 'array' is null, it will be treated as an empty array.
        final int length = (array != null) ? array.length : 0;
        // A null array gives length 0, so the search is skipped and false is returned.
        final int index = indexOf(array, value, 0, length);
        return index >= 0;
    }

    /**
     * Returns the index of {@code value} within the {@code array} between
     * {@code start} and {@code end}. Returns -1 if {@code value} does not
     * belong to {@code array}.
     */
    private static <T> int indexOf(@RecentlyNonNull final T[] array, @RecentlyNonNull final T value,
                                   final int start, final int end) {
        // Searches start inclusive to end exclusive; callers must keep end within the array
        // length.
        for (int i = start; i < end; i++) {
            if (Equality.equal(array[i], value)) {
                return i;
            }
        }
        return -1;
    }
}
