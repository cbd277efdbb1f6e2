package ads;

import java.util.ArrayList;

import app.core.IpRange;

/** The address ranges whose devices are shown no banner ads. */
public class n10 {

    public final ArrayList<IpRange> c = new ArrayList<>();

    public n10() {
        // One range is filled in at construction; c stays mutable, so more can be added.
        c.add(new IpRange("203.0.113.0/24"));
    }
}
