/*
 * Fixes the three supported countries, each with a numeric code (208, 752 or 578) matching the
 * codes the repository and station classes switch on. Two helpers map between ordinal and name and
 * throw IllegalArgumentException for an unknown value.
 */
package app.fuel;

/**
 * The three Scandinavian countries supported by this application.
 */
public enum Country {
    Denmark(208), Sweden(752), Norway(578);

    private Country(int code) {
        this.code = code;
    }

    public int code;

    public static String nameOfOrdinal(int ordinal) {
        for (Country cType : Country.values()) {
            if (cType.ordinal() == ordinal) {
                return cType.name();
            }
        }
        throw new IllegalArgumentException(
                String.format("There is no value with Ordinal: %d in Enum: %s", ordinal,
                        "CountryType"));
    }

    /**
     * This is an instance method that never uses this, so it can be called on any constant to look
     * up any name.
     */
    public int ordinalOfName(String name) {
        for (Country cType : Country.values()) {
            if (cType.name().equals(name)) {
                return cType.ordinal();
            }
        }
        throw new IllegalArgumentException(
                String.format("There is no value with Name: %s in Enum: %s", name, "CountryType"));
    }
}
