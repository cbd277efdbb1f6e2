/*
 * Checks how price JSON becomes beans. A GasStation built from a station record carries its own
 * price bean and, through the PriceTree singleton, the list-price bean for its company and
 * country. The comparator and the best-price lookup then work on those prices. Tests that touch
 * the tree first remove and re-add their country, because the singleton keeps whatever earlier
 * tests put there.
 */
package app.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceParsingTest {

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void stationGetsItsActualPricesAndTheChainListPrice() throws Exception {
        // The tree is shared; removing and re-adding Denmark gives this test an empty Denmark
        // branch.
        PriceTree tree = PriceTree.getInstance();
        tree.removeCountry(Country.Denmark);
        tree.addCountry(Country.Denmark);
        tree.addPrice(Country.Denmark, new DanishPriceBean(json(
                "{\"Company\":\"Shell\",\"Time\":\"2024-03-05 14:00:00\",\"B95\":13.69,\"Diesel\":12.59}")));
        GasStation station = new GasStation(json("{\"id\":101,\"com\":\"Shell\",\"name\":\"Shell Valby\","
                + "\"adr\":\"Vigerslev Alle 1\",\"zip\":2500,\"city\":\"Valby\",\"lat\":55.66,\"lon\":12.51,"
                + "\"code\":208,\"fuel\":15,\"B95\":13.49,\"TimeB95\":\"2024-03-05 13:55:00\",\"B92\":-1}"));

        assertEquals(101, station.getStationId());
        assertEquals(55.66, station.getLatitude(), 1e-9);
        assertTrue(station.hasFuelFlag() && !station.hasCngOrLpg());
        // The station's own prices come back as a PriceBeanDk, and its Diesel, absent from the
        // record, reads as -1.
        PriceBeanDk actual = (PriceBeanDk) station.getActualPrice();
        assertEquals(13.49, actual.getBlyfri95Price(), 1e-9);
        assertEquals("2024-03-05 13:55:00", actual.getBlyfri95Time());
        assertEquals(-1, actual.getDieselPrice(), 1e-9);
        // The list price is the very bean the tree holds for the station's company, not a copy;
        // B92, which that entry lacks, reads -1.
        DanishPriceBean list = (DanishPriceBean) station.getListPrice();
        assertSame(tree.findBean(Country.Denmark, "Shell"), list);
        assertEquals(12.59, list.getDiesel(), 1e-9);
        assertEquals(-1, list.getUnleaded92(), 1e-9);
    }

    @Test
    public void stationOutsideTheThreeCountriesOrWithoutPricesHasNoBeans() throws Exception {
        // A B95 price is not enough here: with code 276 the station gets neither an actual nor a
        // list bean.
        GasStation foreign = new GasStation(json("{\"id\":7,\"com\":\"Shell\",\"code\":276,\"B95\":1.79}"));
        assertNull(foreign.getActualPrice());
        assertNull(foreign.getListPrice());
        // With code 578 and a B95 of -1 as its only price, the station still gets no actual bean.
        GasStation unpriced = new GasStation(json("{\"id\":8,\"com\":\"Esso\",\"code\":578,\"B95\":-1}"));
        assertNull(unpriced.getActualPrice());
    }

    @Test
    public void stationsOfTwoCountriesSortByTheirOwnPricesAndTheBestPriceIsTheLowest() throws Exception {
        GasStation swedish = new GasStation(json("{\"id\":1,\"com\":\"Chain A\",\"code\":752,\"fuel\":15,\"B95\":19.9}"));
        GasStation norwegian = new GasStation(json("{\"id\":2,\"com\":\"Chain B\",\"code\":578,\"fuel\":15,\"B95\":18.9}"));
        List<GasStation> stations = new ArrayList<>(Arrays.asList(swedish, norwegian));
        // The stations belong to different countries, yet the 18.9 one sorts before the 19.9 one.
        Collections.sort(stations, new GasStation.GasStationComparator());
        assertEquals(Arrays.asList(norwegian, swedish), stations);

        PriceTree tree = PriceTree.getInstance();
        tree.removeCountry(Country.Norway);
        tree.addCountry(Country.Norway);
        for (String b95 : new String[]{"19.5", "18.5", "-1"})
            tree.addPrice(Country.Norway, new NorwegianPriceBean(json("{\"Company\":\"C\",\"Time\":\"t\",\"B95\":" + b95 + "}")));
        // Of 19.5, 18.5 and -1 the result is 18.5, so the -1 entry is skipped rather than taken as
        // the lowest.
        assertEquals(18.5, tree.getBestPrice(Country.Norway, 1), 1e-9);
    }

    @Test
    public void aListPriceTimeOfAnotherFormIsShownAsItCame() throws Exception {
        String time = "05.03.2024 14:00";
        // A time not in the stations' dash-separated form comes back unchanged from each country's
        // bean.
        assertEquals(time, new NorwegianPriceBean(json("{\"Company\":\"C\",\"Time\":\"" + time + "\"}")).getFormattedTime());
        assertEquals(time, new SwedishPriceBean(json("{\"Company\":\"C\",\"Time\":\"" + time + "\"}")).getFormattedTime());
        assertEquals(time, new DanishPriceBean(json("{\"Company\":\"C\",\"Time\":\"" + time + "\"}")).getFormattedTime());
    }

    /**
     * Company is required; without it the bean's constructor throws JSONException.
     */
    @Test(expected = org.json.JSONException.class)
    public void listPriceWithoutCompanyIsRefused() throws Exception {
        new SwedishPriceBean(json("{\"Time\":\"2024-03-05 14:00:00\",\"B95\":19.9}"));
    }
}
