/*
 * Base for the country price beans: company is fixed at construction, time stays a raw mutable
 * string, and each subclass supplies its own CNG and LPG prices.
 */
package app.fuel;

public abstract class PriceBean {

    public final String company;
    public String time;

    public PriceBean(String company, String time) {
        this.company = company;
        this.time = time;
    }

    public abstract double getCng ();
    public abstract double getLpg ();

    @Override
    public String toString() {
        return "ListPriceBean "
                + "[company=" + company
                + ", time=" + time
                + "]";
    }
}
