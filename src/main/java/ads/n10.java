package ads;

import java.util.ArrayList;

import app.core.IpRange;

/** The address ranges whose devices are shown no banner ads. */
public class n10 {

    public final ArrayList<IpRange> c = new ArrayList<>();

    public n10() {
        c.add(new IpRange("192.0.2.0/24"));
    }
}
