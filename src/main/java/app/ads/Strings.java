package app.ads;

public final class Strings {

    /**
     * Builds a StringBuilder of the given capacity holding the four strings in order.
     *
     * @param capacity initial capacity
     * @param item1    String
     * @param item2    String
     * @param item3    String
     * @param item4    String
     *
     * @return StringBuilder
     */
    public static StringBuilder concatenate(final int capacity, final String item1,
                                            final String item2, final String item3,
                                            final String item4) {
        // Null items append as the text "null"; capacity is only a starting size, so longer
        // results still grow the builder.
        return new StringBuilder(capacity).append(item1).append(item2).append(item3).append(item4);
    }
}
