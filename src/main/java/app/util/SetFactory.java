package app.util;

import java.util.HashSet;
import java.util.Set;

import collect.ArraySet;

/**
 * Java collection factory methods.
 */
public final class SetFactory {

  /**
   * Return Set: an ArraySet for small sizes, a HashSet otherwise.
   *
   * @return Set
   */
  public static <T> Set<T> createSet(final int elementsExpected, final boolean forMemory) {
    // Memory mode keeps HashSet's default 0.75 load factor; otherwise a full 1.0 table delays
    // resizing.
    final float loadFactor = forMemory ? 0.75f : 1.000f;

    // Example: 200 expected elements gives an ArraySet when not for memory, a HashSet when for
    // memory.
    if (elementsExpected <= (forMemory ? 128 : 256)) {
      return new ArraySet<>(elementsExpected);
    }

    return new HashSet<T>(elementsExpected, loadFactor);
  }
}
