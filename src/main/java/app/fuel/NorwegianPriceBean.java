/*
 * Holds one company's Norwegian fuel prices read from a JSON object, with required Company and
 * Time keys and optional fuel keys. A fuel whose key is absent stays at -1, which
 * PriceTree.getBestPrice skips as unset. Unlike the Danish bean it has no 92-octane field, and its
 * getFormattedTime differs only in the dotted output date.
 */
package app.fuel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NorwegianPriceBean extends PriceBean {

    /**
     * -1 marks a price that the JSON object did not contain.
     */
    public double unleaded95 = -1;
    public double unleaded98 = -1;
    public double diesel = -1;
    public double dieselLuxury = -1;
    public double cng = -1;
    public double lpg = -1;

    @Override
    public String toString () {
        return "ListPriceBean_no "
                + "[company=" + company
                + " blyfri95=" + unleaded95
                + ", diesel=" + diesel
                + ", diesel_luksus=" + dieselLuxury
                + ", blyfri98=" + unleaded98
                + ", cng=" + cng
                + ", lpg=" + lpg
                + ", time=" + this.getFormattedTime()
                + "]";
    }

    public NorwegianPriceBean (JSONObject object) throws JSONException {
        // Throws JSONException, producing no bean, when Company or Time is absent; a fuel key that
        // is present but holds a non-numeric value also throws from getDouble.
        super(object.getString("Company"), object.getString("Time"));
        if (object.has("B95")) this.unleaded95 = object.getDouble("B95");
        if (object.has("B98")) this.unleaded98 = object.getDouble("B98");
        if (object.has("Diesel")) this.diesel = object.getDouble("Diesel");
        if (object.has("DLuksus")) this.dieselLuxury = object.getDouble("DLuksus");
        if (object.has("CNG")) this.cng = object.getDouble("CNG");
        if (object.has("LPG")) this.lpg = object.getDouble("LPG");
    }

    @Override
    public double getLpg () {
        return this.lpg;
    }
    @Override
    public double getCng () {
        return this.cng;
    }
    public double getUnleaded95 () {
        return this.unleaded95;
    }
    public double getUnleaded98 () {
        return this.unleaded98;
    }
    public double getDiesel () {
        return this.diesel;
    }
    public double getDieselLuxury () {
        return this.dieselLuxury;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats it as time, then a newline, then the date with
     * dots. An unparseable time is returned as it is.
     */
    public String getFormattedTime (){
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.time);
        } catch (ParseException e) {
            e.printStackTrace();
            return this.time;
        }
        // Joins day, month and two-digit year with dots, using the device's default locale;
        // toString also relies on this method, so a malformed time appears there in raw form.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss\ndd.MM.yy", Locale.getDefault());
        return sdf.format(date);
    }
}
