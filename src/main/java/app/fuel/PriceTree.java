/*
 * Keeps all loaded prices in one lazily created instance, as a list of CountryPrices entries
 * matched to countries by reference. Loading code must call addCountry before addPrice, because
 * addPrice only appends to an entry that already exists. Readers then look up one company's bean
 * with findBean, or the cheapest price of a fuel with getBestPrice. getBestPrice turns the fuel
 * number into an ordinal through ActionTypeUtils and reads a different field depending on each
 * bean's class.
 */
package app.fuel;

import java.util.ArrayList;
import java.util.Date;

import util.ActionTypeUtils;

public class PriceTree {
    public static PriceTree instance;

    public Date lastUpdated;
    public final ArrayList<CountryPrices> countries = new ArrayList<> ();

    public static PriceTree getInstance () {
        if (instance == null) {
            instance = new PriceTree();
        }
        return instance;
    }

    /**
     * Returns the first bean in the country's list whose company equals gasStation exactly, or
     * null when the country has no entry or no bean has that company.
     */
    public PriceBean findBean (Country country, String gasStation) {
        for (CountryPrices countryPrices : this.countries) {
            if (countryPrices.country == country) {
                for (PriceBean bean : countryPrices.prices) {
                    if (bean.company.equals(gasStation)) return bean;
                }
            }
        }
        return null;
    }

    public void addCountry (Country country) {
        // Scans every entry by reference, so a repeated call for a country already listed adds
        // nothing, and each country has at most one entry.
        boolean countryListed = false;
        for (CountryPrices countryPrices : this.countries) {
            if (countryPrices.country == country) countryListed = true;
        }
        if (!countryListed) this.countries.add(new CountryPrices(country));
    }

    public void addPrice (Country country, PriceBean bean) {
        for (CountryPrices countryPrices : this.countries) {
            // When addCountry has not been called for this country, no entry matches and the bean
            // is dropped without any error.
            if (countryPrices.country == country) countryPrices.prices.add(bean);
        }
    }

    /**
     * Returns the lowest price of the chosen fuel across all beans of the country. Missing prices
     * are stored as -1 and so never win. The result is -1.0 when the country is absent or no bean
     * has that fuel.
     */
    public double getBestPrice (Country country, int fuel) {
        double bestPrice = -1.0;
        for (CountryPrices countryPrices : this.countries) {
            if (countryPrices.country == country) {
                for (PriceBean bean : countryPrices.prices) {
                    if (bean instanceof DanishPriceBean) {
                        // The same ordinal can read different fields in different bean classes: 2
                        // reads unleaded98 in Danish beans but unleaded98Plus in Swedish ones. An
                        // ordinal with no case leaves bestPrice unchanged for that bean.
                        switch (ActionTypeUtils.ordinal(fuel)) {
                            case 0:
                                if (isLower(((DanishPriceBean)bean).unleaded95, bestPrice)) bestPrice = ((DanishPriceBean)bean).unleaded95;
                                break;
                            case 2:
                                if (isLower(((DanishPriceBean)bean).unleaded98, bestPrice)) bestPrice = ((DanishPriceBean)bean).unleaded98;
                                break;
                            case 3:
                                if (isLower(((DanishPriceBean)bean).diesel, bestPrice)) bestPrice = ((DanishPriceBean)bean).diesel;
                                break;
                            case 8:
                                if (isLower(((DanishPriceBean)bean).unleaded92, bestPrice)) bestPrice = ((DanishPriceBean)bean).unleaded92;
                                break;
                            default:
                                break;
                        }
                    }
                    // The three subclasses are unrelated siblings, so a bean matches at most one
                    // of these checks and only one switch acts on it; beans of any other PriceBean
                    // subclass are skipped.
                    if (bean instanceof SwedishPriceBean) {
                        switch (ActionTypeUtils.ordinal(fuel)) {
                            case 0:
                                if (isLower(((SwedishPriceBean)bean).unleaded95, bestPrice)) bestPrice = ((SwedishPriceBean)bean).unleaded95;
                                break;
                            case 1:
                                if (isLower(((SwedishPriceBean)bean).unleaded98, bestPrice)) bestPrice = ((SwedishPriceBean)bean).unleaded98;
                                break;
                            case 2:
                                if (isLower(((SwedishPriceBean)bean).unleaded98Plus, bestPrice)) bestPrice = ((SwedishPriceBean)bean).unleaded98Plus;
                                break;
                            case 3:
                                if (isLower(((SwedishPriceBean)bean).diesel, bestPrice)) bestPrice = ((SwedishPriceBean)bean).diesel;
                                break;
                            case 4:
                                if (isLower(((SwedishPriceBean)bean).ethanol, bestPrice)) bestPrice = ((SwedishPriceBean)bean).ethanol;
                                break;
                            default:
                                break;
                        }
                    }
                    if (bean instanceof NorwegianPriceBean) {
                        switch (ActionTypeUtils.ordinal(fuel)) {
                            case 0:
                                if (isLower(((NorwegianPriceBean)bean).unleaded95, bestPrice)) bestPrice = ((NorwegianPriceBean)bean).unleaded95;
                                break;
                            case 1:
                                if (isLower(((NorwegianPriceBean)bean).unleaded98, bestPrice)) bestPrice = ((NorwegianPriceBean)bean).unleaded98;
                                break;
                            case 3:
                                if (isLower(((NorwegianPriceBean)bean).diesel, bestPrice)) bestPrice = ((NorwegianPriceBean)bean).diesel;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return bestPrice;
    }

    /** A price is lower when it is set (not -1) and no lower price has been found yet. */
    private static boolean isLower (double price, double bestPrice) {
        return price > -1 && (bestPrice == -1 || price < bestPrice);
    }

    public void removeCountry (Country country) {
        for (CountryPrices countryPrices : this.countries) {
            if (countryPrices.country == country) {
                // Removing an element while iterating works here because the loop breaks at once;
                // continuing the loop could throw ConcurrentModificationException.
                this.countries.remove(countryPrices);
                break;
            }
        }
    }

    @Override
    public String toString () {
        return "ListPriceNode "
                + "[created=" + lastUpdated
                + ", countryList=" + countries.toString()
                + "]";
    }
}
