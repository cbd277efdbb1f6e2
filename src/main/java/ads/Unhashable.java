/*
 * Object whose equals and hashCode always throw NoSuchMethodError, so it cannot be compared or
 * used as a hash key.
 */
package ads;

public final class Unhashable {
    @Override
    public final boolean equals(Object obj) {
        throw new NoSuchMethodError();
    }

    @Override
    public final int hashCode() {
        throw new NoSuchMethodError();
    }
}
