/*
 * Represents one station record: its position, address fields, id, a distance written by callers,
 * and an int of feature flags. Some feature predicates require every bit of an ActionTypeUtils
 * mask to be set in flags, and others test a single bit position through BigInteger.testBit.
 * ByDistanceComparator orders stations by the distance field, which StationManager.updateDistances
 * fills before a sort makes sense.
 */
package app.fuel;

import java.math.BigInteger;
import java.util.Comparator;

import types.ActionTypeUtils;

public abstract class Station {
    public double latitude;
    public double longitude;
    public String name;
    /**
     * Bit set read by every predicate below; testBit(n) checks bit n, so flags 10 (binary 1010)
     * makes has95 and hasDiesel true and has98 false.
     */
    public int flags;
    public String city;
    public String region;
    public String address;
    public int zipCode;
    /**
     * StationManager.updateDistances overwrites this with a scaled great-circle distance from the
     * caller's position.
     */
    public double distance;
    public int stationId;

    // Checks the flags against the masks supplied by ActionTypeUtils
    public boolean isCarWash() {
        return (flags & ActionTypeUtils.mask(14)) == ActionTypeUtils.mask(14);
    }

    public boolean isEvStation() {
        return (flags & ActionTypeUtils.mask(15)) == ActionTypeUtils.mask(15);
    }

    public boolean hasCngOrLpg() {
        // The two masks are tested independently, so one fully present mask is enough for true.
        return (flags & ActionTypeUtils.mask(12)) == ActionTypeUtils.mask(12)
                || (flags & ActionTypeUtils.mask(13)) == ActionTypeUtils.mask(13);
    }

    public boolean hasFuelFlag() {
        return (flags & ActionTypeUtils.mask(1)) == ActionTypeUtils.mask(1)
                || (flags & ActionTypeUtils.mask(4)) == ActionTypeUtils.mask(4);
    }

    public boolean hasFlag19() {
        return (flags & ActionTypeUtils.mask(19)) == ActionTypeUtils.mask(19);
    }

    public boolean isTruckStation() {
        return (flags & ActionTypeUtils.mask(11)) == ActionTypeUtils.mask(11);
    }

    public boolean has98Plus() {
        return (flags & ActionTypeUtils.mask(9)) == ActionTypeUtils.mask(9);
    }

    public boolean has92() {
        return (flags & ActionTypeUtils.mask(1)) == ActionTypeUtils.mask(1);
    }

    public boolean has95() {
        // BigInteger.testBit on a negative int follows two's complement, so this matches (flags &
        // (1 << 1)) != 0.
        return BigInteger.valueOf(flags).testBit(1);
    }

    public boolean hasCng() {
        return BigInteger.valueOf(flags).testBit(11);
    }

    public boolean hasDiesel() {
        return BigInteger.valueOf(flags).testBit(3);
    }

    public boolean hasFlag9() {
        return BigInteger.valueOf(flags).testBit(9);
    }

    public boolean hasEthanol() {
        return BigInteger.valueOf(flags).testBit(4);
    }

    public boolean hasLpg() {
        return BigInteger.valueOf(flags).testBit(12);
    }

    public boolean has98() {
        return BigInteger.valueOf(flags).testBit(2);
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getStationId() {
        return stationId;
    }

    public String getAddress() {
        return address;
    }

    public int getZipCode() {
        return zipCode;
    }

    /**
     * Takes Object arguments, so anything other than a Station throws ClassCastException;
     * Double.compareTo puts NaN after all numbers, and 2.5 against 4.0 gives a negative result,
     * placing 2.5 first.
     */
    public static class ByDistanceComparator implements Comparator<Object> {
        @Override
        public int compare(Object o, Object p) {
            double c0 = ((Station) o).distance;
            double c1 = ((Station) p).distance;
            return Double.valueOf(c0).compareTo(c1);
        }
    }

}
