/*
 * Groups the price beans of one country; PriceTree keeps one of these per country, matched by
 * reference on country, and appends beans to prices.
 */
package app.fuel;

import java.util.ArrayList;

public class CountryPrices {
    public Country country;
    public ArrayList<PriceBean> prices;

    public CountryPrices (Country country) {
        this.country = country;
        this.prices = new ArrayList<> ();
    }

    @Override
    public String toString () {
        return "ListPriceCountry "
                + "[countryType=" + country
                + ", gasStationListSize=" + prices.size()
                + "]";
    }

}
