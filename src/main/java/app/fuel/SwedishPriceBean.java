/*
 * Holds one company's Swedish fuel prices from a JSON object and adds 98 Plus and E85 ethanol to
 * the fuels the other beans carry, plus a separate E85 timestamp. Company and Time are required;
 * every other key is optional, and an absent fuel stays at -1, which PriceTree.getBestPrice skips.
 * getFormattedTime reformats only the main time, for display.
 */
package app.fuel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SwedishPriceBean extends PriceBean {

    public double unleaded95 = -1;
    public double unleaded98 = -1;
    public double unleaded98Plus = -1;
    public double diesel = -1;
    public double dieselLuxury = -1;
    public double ethanol = -1;
    /**
     * Unlike the prices, this defaults to null rather than -1, and it keeps the raw JSON string
     * without reformatting, as toString shows.
     */
    public String ethanolTime;
    public double cng = -1;
    public double lpg = -1;

    @Override
    public String toString () {
        return "ListPriceBean_se "
                + "[company=" + this.company
                + ", blyfri95=" + this.unleaded95
                + ", blyfri98=" + this.unleaded98
                + ", diesel=" + this.diesel
                + ", diesel_luksus=" + this.dieselLuxury
                + ", blyfri98Plus=" + this.unleaded98Plus
                + ", time=" + this.getFormattedTime()
                + ", etanol=" + this.ethanol
                + ", cng=" + this.cng
                + ", lpg=" + this.lpg
                + ", timeE85=" + this.ethanolTime
                + "]";
    }

    public SwedishPriceBean (JSONObject object) throws JSONException {
        super(object.getString("Company"), object.getString("Time"));
        // has is checked first because getDouble throws JSONException on a missing key; a key that
        // is present but holds a non-number still throws.
        if (object.has("B95")) this.unleaded95 = object.getDouble("B95");
        if (object.has("B98")) this.unleaded98 = object.getDouble("B98");
        if (object.has("B98Plus")) this.unleaded98Plus = object.getDouble("B98Plus");
        if (object.has("Diesel")) this.diesel = object.getDouble("Diesel");
        if (object.has("DLuksus")) this.dieselLuxury = object.getDouble("DLuksus");
        if (object.has("E85")) this.ethanol = object.getDouble("E85");
        if (object.has("CNG")) this.cng = object.getDouble("CNG");
        if (object.has("LPG")) this.lpg = object.getDouble("LPG");
        if (object.has("TimeE85")) this.ethanolTime = object.getString("TimeE85");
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
    public double getUnleaded98Plus () { return this.unleaded98Plus; }
    public double getDiesel () {
        return this.diesel;
    }
    public double getDieselLuxury () {
        return this.dieselLuxury;
    }
    /**
     * Returns the E85 price; getBestPrice reads the ethanol field directly rather than calling
     * this getter.
     */
    public double getEthanol() { return this.ethanol; }
    /**
     * Parses time as "yyyy-MM-dd HH:mm:ss" and outputs dotted time, a newline, then "yy-MM-dd". An
     * unparseable time is returned as it is.
     */
    public String getFormattedTime (){
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.time);
        } catch (ParseException e) {
            e.printStackTrace();
            return this.time;
        }
        // Both patterns use the device's default locale; toString calls this method, so a
        // malformed time appears there unformatted.
        SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss\nyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }
}
