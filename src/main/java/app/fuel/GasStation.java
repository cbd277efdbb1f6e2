/*
 * Describes a fuel station built either from a JSON object or from a Parcel. It carries the
 * location and address fields of Station, a country code, and two price records: a list price
 * found through PriceTree by country and company name, and an actual price read from the JSON. The
 * JSON constructor picks a country-specific price bean by code, copies each fuel price and time
 * key that is present, and sets actualPrice to null when every price in it is below zero. The
 * Parcel form carries only the station fields, not prices. GasStationComparator orders stations by
 * the lower usable unleaded 95 price of each.
 */
package app.fuel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gas station, read from JSON or from a parcel.
 */
public class GasStation extends Station implements Parcelable {
    /**
     * This holds the same numeric codes as Country: 208, 752 or 578. With any other value, the
     * JSON constructor leaves both price fields null.
     */
    public int countryCode;

    /**
     * Although declared as the base type, this holds a PriceBeanSe, PriceBeanNo or PriceBeanDk
     * depending on countryCode. The comparator casts it by countryCode, so the code and the bean
     * type must agree.
     */
    public BasePriceBean actualPrice = null;
    public PriceBean listPrice = null;

    public BasePriceBean getActualPrice() {
        return actualPrice;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public PriceBean getListPrice() {
        return listPrice;
    }

    public void setActualPrice(BasePriceBean actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setListPrice(PriceBean listPrice) {
        this.listPrice = listPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GasStation(Parcel in) {
        // The read order must match writeToParcel exactly. No price fields are read, so a station
        // rebuilt from a parcel has null listPrice and actualPrice until something sets them.
        stationId = in.readInt();
        name = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        address = in.readString();
        city = in.readString();
        region = in.readString();
        countryCode = in.readInt();
        flags = in.readInt();
        zipCode = in.readInt();
        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stationId);
        dest.writeString(name);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeInt(countryCode);
        // The parameter named flags shadows the field, so this.flags is needed to write the field;
        // without it the parcel flags argument would be written instead.
        dest.writeInt(this.flags);
        dest.writeInt(zipCode);
        dest.writeDouble(distance);

    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a GasStation, so
     * renaming or removing it breaks reading the station back.
     */
    public static final Creator<GasStation> CREATOR = new Creator<GasStation>() {
        @Override
        public GasStation createFromParcel(Parcel in) {
            return new GasStation(in);
        }

        @Override
        public GasStation[] newArray(int size) {
            return new GasStation[size];
        }
    };

    /**
     * Each key is read only if present, so absent keys leave the field at its Java default (0, 0.0
     * or null). The JSON keys do not match field names: "com" goes to name, "name" to address,
     * "adr" to city, "city" to region and "zip" to zipCode.
     */
    public GasStation(JSONObject station) throws JSONException {
        // JSONObject.getInt accepts a number or a numeric string and throws JSONException for
        // anything else, which aborts the whole constructor.
        if (station.has("id"))
            this.stationId = station.getInt("id");
        if (station.has("com"))
            this.name = station.getString("com");
        if (station.has("name"))
            this.address = station.getString("name");
        if (station.has("adr"))
            this.city = station.getString("adr");
        if (station.has("lat"))
            this.latitude = station.getDouble("lat");
        if (station.has("lon"))
            this.longitude = station.getDouble("lon");
        if (station.has("zip"))
            this.zipCode = station.getInt("zip");
        if (station.has("city"))
            this.region = station.getString("city");
        if (station.has("code"))
            this.countryCode = station.getInt("code");
        if (station.has("fuel"))
            this.flags = station.getInt("fuel");

        // The switch relies on countryCode and name having been read above, and name is the lookup
        // key for the list price. Without a "code" key the code stays 0, no case matches, and both
        // prices stay null.
        switch (countryCode) {
            case 752: // Sweden
                listPrice = PriceTree.getInstance().findBean(Country.Sweden, name);
                actualPrice = new PriceBeanSe();
                // The Swedish record takes B95, B98, B98Plus, Diesel, DLuksus, E85, CNG and LPG,
                // each with a matching Time key. A B92 key is ignored for Sweden.
                if (station.has("B95"))
                    ((PriceBeanSe) actualPrice).setBlyfri95Price(station.getDouble("B95"));
                if (station.has("TimeB95"))
                    ((PriceBeanSe) actualPrice).setBlyfri95Time(station.getString("TimeB95"));
                if (station.has("B98"))
                    ((PriceBeanSe) actualPrice).setBlyfri98Price(station.getDouble("B98"));
                if (station.has("TimeB98"))
                    ((PriceBeanSe) actualPrice).setBlyfri98Time(station.getString("TimeB98"));
                if (station.has("B98Plus"))
                    ((PriceBeanSe) actualPrice).setBlyfri98PlusPrice(station.getDouble("B98Plus"));
                if (station.has("TimeB98Plus"))
                    ((PriceBeanSe) actualPrice).setBlyfri98PlusTime(station.getString("TimeB98Plus"));
                if (station.has("Diesel"))
                    ((PriceBeanSe) actualPrice).setDieselPrice(station.getDouble("Diesel"));
                if (station.has("TimeDiesel"))
                    ((PriceBeanSe) actualPrice).setDieselTime(station.getString("TimeDiesel"));
                if (station.has("DLuksus"))
                    ((PriceBeanSe) actualPrice).setDieselLuksusPrice(station.getDouble("DLuksus"));
                if (station.has("TimeDLuksus"))
                    ((PriceBeanSe) actualPrice).setDieselLuksusTime(station.getString("TimeDLuksus"));
                if (station.has("E85"))
                    ((PriceBeanSe) actualPrice).setEtanolPrice(station.getDouble("E85"));
                if (station.has("TimeE85"))
                    ((PriceBeanSe) actualPrice).setEtanolTime(station.getString("TimeE85"));
                // CNG and LPG setters live on the base type, so these lines need no cast.
                if (station.has("CNG"))
                    actualPrice.setCngPrice(station.getDouble("CNG"));
                if (station.has("TimeCNG"))
                    actualPrice.setCngTime(station.getString("TimeCNG"));
                if (station.has("LPG"))
                    actualPrice.setLpgPrice(station.getDouble("LPG"));
                if (station.has("TimeLPG"))
                    actualPrice.setLpgTime(station.getString("TimeLPG"));
                // The bean is kept if any one of the eight prices is zero or above. For example,
                // B95 at 15.49 with every other price below zero keeps it.
                if (((PriceBeanSe) actualPrice).getBlyfri95Price() < 0
                        && ((PriceBeanSe) actualPrice).getBlyfri98Price() < 0
                        && ((PriceBeanSe) actualPrice).getBlyfri98PlusPrice() < 0
                        && ((PriceBeanSe) actualPrice).getDieselPrice() < 0
                        && ((PriceBeanSe) actualPrice).getDieselLuksusPrice() < 0
                        && ((PriceBeanSe) actualPrice).getEtanolPrice() < 0
                        && actualPrice.getCngPrice() < 0
                        && actualPrice.getLpgPrice() < 0)
                    actualPrice = null;
                break;
            case 578: // Norway
                listPrice = PriceTree.getInstance().findBean(Country.Norway, name);
                actualPrice = new PriceBeanNo();
                // The Norwegian record has no B98Plus or E85, so those keys are ignored here, and
                // the null check below tests six prices.
                if (station.has("B95"))
                    ((PriceBeanNo) actualPrice).setBlyfri95Price(station.getDouble("B95"));
                if (station.has("TimeB95"))
                    ((PriceBeanNo) actualPrice).setBlyfri95Time(station.getString("TimeB95"));
                if (station.has("B98"))
                    ((PriceBeanNo) actualPrice).setBlyfri98Price(station.getDouble("B98"));
                if (station.has("TimeB98"))
                    ((PriceBeanNo) actualPrice).setBlyfri98Time(station.getString("TimeB98"));
                if (station.has("Diesel"))
                    ((PriceBeanNo) actualPrice).setDieselPrice(station.getDouble("Diesel"));
                if (station.has("TimeDiesel"))
                    ((PriceBeanNo) actualPrice).setDieselTime(station.getString("TimeDiesel"));
                if (station.has("DLuksus"))
                    ((PriceBeanNo) actualPrice).setDieselLuksusPrice(station.getDouble("DLuksus"));
                if (station.has("TimeDLuksus"))
                    ((PriceBeanNo) actualPrice).setDieselLuksusTime(station.getString("TimeDLuksus"));
                if (station.has("CNG"))
                    actualPrice.setCngPrice(station.getDouble("CNG"));
                if (station.has("TimeCNG"))
                    actualPrice.setCngTime(station.getString("TimeCNG"));
                if (station.has("LPG"))
                    actualPrice.setLpgPrice(station.getDouble("LPG"));
                if (station.has("TimeLPG"))
                    actualPrice.setLpgTime(station.getString("TimeLPG"));
                if (((PriceBeanNo) actualPrice).getBlyfri95Price() < 0
                        && ((PriceBeanNo) actualPrice).getBlyfri98Price() < 0
                        && ((PriceBeanNo) actualPrice).getDieselPrice() < 0
                        && ((PriceBeanNo) actualPrice).getDieselLuksusPrice() < 0
                        && actualPrice.getCngPrice() < 0
                        && actualPrice.getLpgPrice() < 0)
                    actualPrice = null;
                break;
            case 208: // Denmark
                listPrice = PriceTree.getInstance().findBean(Country.Denmark, name);
                actualPrice = new PriceBeanDk();
                // The Danish record adds B92 and has no B98Plus or E85. The null check below tests
                // seven prices.
                if (station.has("B92"))
                    ((PriceBeanDk) actualPrice).setBlyfri92Price(station.getDouble("B92"));
                if (station.has("TimeB92"))
                    ((PriceBeanDk) actualPrice).setBlyfri92Time(station.getString("TimeB92"));
                if (station.has("B95"))
                    ((PriceBeanDk) actualPrice).setBlyfri95Price(station.getDouble("B95"));
                if (station.has("TimeB95"))
                    ((PriceBeanDk) actualPrice).setBlyfri95Time(station.getString("TimeB95"));
                if (station.has("B98"))
                    ((PriceBeanDk) actualPrice).setBlyfri98Price(station.getDouble("B98"));
                if (station.has("TimeB98"))
                    ((PriceBeanDk) actualPrice).setBlyfri98Time(station.getString("TimeB98"));
                if (station.has("Diesel"))
                    ((PriceBeanDk) actualPrice).setDieselPrice(station.getDouble("Diesel"));
                if (station.has("TimeDiesel"))
                    ((PriceBeanDk) actualPrice).setDieselTime(station.getString("TimeDiesel"));
                if (station.has("DLuksus"))
                    ((PriceBeanDk) actualPrice).setDieselLuksusPrice(station.getDouble("DLuksus"));
                if (station.has("TimeDLuksus"))
                    ((PriceBeanDk) actualPrice).setDieselLuksusTime(station.getString("TimeDLuksus"));
                if (station.has("CNG"))
                    actualPrice.setCngPrice(station.getDouble("CNG"));
                if (station.has("TimeCNG"))
                    actualPrice.setCngTime(station.getString("TimeCNG"));
                if (station.has("LPG"))
                    actualPrice.setLpgPrice(station.getDouble("LPG"));
                if (station.has("TimeLPG"))
                    actualPrice.setLpgTime(station.getString("TimeLPG"));
                if (((PriceBeanDk) actualPrice).getBlyfri92Price() < 0
                        && ((PriceBeanDk) actualPrice).getBlyfri95Price() < 0
                        && ((PriceBeanDk) actualPrice).getBlyfri98Price() < 0
                        && ((PriceBeanDk) actualPrice).getDieselPrice() < 0
                        && ((PriceBeanDk) actualPrice).getDieselLuksusPrice() < 0
                        && actualPrice.getCngPrice() < 0
                        && actualPrice.getLpgPrice() < 0)
                    actualPrice = null;
                break;
        }
    }

    @Override
    public String toString() {
        //Fill in the list price bean if one was not already matched by some other means
        switch (countryCode) {
            case 752: //Sweden
                // Calling toString can set listPrice. For example, a station rebuilt from a parcel
                // gains its list price the first time it is printed.
                if (listPrice == null)
                    listPrice = PriceTree.getInstance().findBean(Country.Sweden, name);
                break;
            case 208: //Denmark
                if (listPrice == null)
                    listPrice = PriceTree.getInstance().findBean(Country.Denmark, name);
                break;
            case 578: //Norway
                if (listPrice == null)
                    listPrice = PriceTree.getInstance().findBean(Country.Norway, name);
                break;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("GasStationBean [Poi_id=");
        sb.append(stationId);
        sb.append(", Company_name=");
        sb.append(name);
        sb.append(", Longitude=");
        sb.append(longitude);
        sb.append(", Latitude=");
        sb.append(latitude);
        // The labels keep the JSON meanings, not the field names: Station_name prints address,
        // Address prints city, and City prints region.
        sb.append(", Station_name=");
        sb.append(address);
        sb.append(", Address=");
        sb.append(city);
        sb.append(", City=");
        sb.append(region);
        sb.append(", Zipcode_id=");
        sb.append(zipCode);
        sb.append(", Distance=");
        sb.append(distance);
        sb.append(", Code_Country=");
        sb.append(countryCode);
        sb.append(", Fuel_type=");
        sb.append(flags);
        sb.append(", listPriceBean=");
        sb.append(listPrice);
        sb.append(", actualPriceBean=");
        sb.append(actualPrice);
        sb.append("]");
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    public static class GasStationComparator implements Comparator {
        /**
         * The station's 95 price, read by its own country. A station with no price in either
         * source keeps MAX_VALUE and so sorts after every priced station.
         */
        private static Double price95(GasStation station) {
            // Both prices start at MAX_VALUE, so a missing source never wins. A station with no
            // price, or with a code other than 208, 752 or 578, compares as MAX_VALUE.
            Double listPrice = Double.MAX_VALUE;
            Double actualPrice = Double.MAX_VALUE;
            switch (station.getCountryCode()) {
                case 752: //Sweden
                    if (station.getListPrice() != null)
                        listPrice = ((SwedishPriceBean) station.getListPrice()).getUnleaded95();
                    if (station.getActualPrice() != null)
                        actualPrice = ((PriceBeanSe) station.getActualPrice()).getBlyfri95Price();
                    break;
                case 208: //Denmark
                    if (station.getListPrice() != null)
                        listPrice = ((DanishPriceBean) station.getListPrice()).getUnleaded95();
                    if (station.getActualPrice() != null)
                        actualPrice = ((PriceBeanDk) station.getActualPrice()).getBlyfri95Price();
                    break;
                case 578: //Norway
                    if (station.getListPrice() != null)
                        listPrice = ((NorwegianPriceBean) station.getListPrice()).getUnleaded95();
                    if (station.getActualPrice() != null)
                        actualPrice = ((PriceBeanNo) station.getActualPrice()).getBlyfri95Price();
                    break;
            }

            // The actual price is used only when it is above -1 and below the list price. For
            // example, actual 14.99 with list 15.49 gives 14.99, actual 16.20 gives 15.49, and
            // actual -1 gives 15.49.
            return actualPrice > -1 && actualPrice < listPrice ? actualPrice : listPrice;
        }

        /**
         * This is a raw Comparator, so each non-null argument is cast to GasStation, and any other
         * type throws ClassCastException.
         */
        public int compare(Object obj1, Object obj2) {
            // Orders by price, lowest first; null stations go last
            int returnVal = 0;

            // obj1 is checked first, so when both arguments are null the result is 1.
            if (obj1 == null) {
                returnVal = 1;
            } else if (obj2 == null) {
                returnVal = -1;
            } else {
                // Each station's price follows its own country, which may differ from the other's.
                returnVal = price95((GasStation) obj1).compareTo(price95((GasStation) obj2));
            }
            return returnVal;
        }
    }
}
