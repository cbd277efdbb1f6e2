/*
 * Holds one company's Danish fuel prices, built from a JSON object where the Company and Time keys
 * are required and the fuel keys are optional. A fuel key that is absent keeps its -1 default, and
 * PriceTree.getBestPrice treats -1 as no price. The raw time string stays in the parent class and
 * is reformatted only for display by getFormattedTime, which toString also calls. A few helpers
 * classify company names by exact, case-sensitive string match.
 */
package app.fuel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DanishPriceBean extends PriceBean {

    /**
     * Every price starts at -1, meaning not reported; a real price replaces it only when its JSON
     * key is present or a setter is called.
     */
    public double unleaded92 = -1;
    public double unleaded95 = -1;
    public double unleaded98 = -1;
    public double diesel = -1;
    public double dieselLuxury = -1;
    public double cng = -1;
    public double lpg = -1;

    /**
     * Copies each price field plus the parent's company and time, so later edits to the copy's
     * prices leave the source bean unchanged.
     */
    public DanishPriceBean(DanishPriceBean otherBean) {
        super(otherBean.company, otherBean.time);
        this.unleaded92 = otherBean.unleaded92;
        this.unleaded95 = otherBean.unleaded95;
        this.unleaded98 = otherBean.unleaded98;
        this.diesel = otherBean.diesel;
        this.dieselLuxury = otherBean.dieselLuxury;
        this.cng = otherBean.cng;
        this.lpg = otherBean.lpg;
    }

    @Override
    public String toString() {
        return "ListPriceBean_dk "
                + "[company= " + this.company
                + ", blyfri92=" + this.unleaded92
                + ", blyfri95=" + this.unleaded95
                + ", blyfri98=" + this.unleaded98
                + ", diesel=" + this.diesel
                + ", diesel_luksus=" + this.dieselLuxury
                + ", cng=" + this.cng
                + ", lpg=" + this.lpg
                + ", time=" + this.getFormattedTime()
                + "]";
    }

    public DanishPriceBean (JSONObject object) throws JSONException {
        // getString throws JSONException when Company or Time is missing, so such an object yields
        // no bean at all; a fuel key holding a non-number also makes getDouble throw.
        super(object.getString("Company"), object.getString("Time"));
        if (object.has("B92")) this.unleaded92 = object.getDouble("B92");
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
    public double getUnleaded92 () {
        return this.unleaded92;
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
     * Expects time in the form "yyyy-MM-dd HH:mm:ss". A malformed time is returned as it is.
     * Example output:
     * "14:05:00\n03/02-24".
     */
    public String getFormattedTime (){
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.time);
        } catch (ParseException e) {
            e.printStackTrace();
            return this.time;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss\ndd/MM-yy", Locale.getDefault());
        return sdf.format(date);
    }

    public boolean isShellStation (String company, String address) {
        // Both arguments must be non-null; the company must equal Shell exactly, and the address
        // must not contain Express, compared case-sensitively.
        return company.equals("Shell") && !address.contains("Express");
    }

    /**
     * The Double parameter is unboxed on assignment, so passing null throws NullPointerException;
     * -1.0 is the value that marks a price as missing.
     */
    public void setUnleaded92 (Double unleaded92) {
        this.unleaded92 = unleaded92;
    }

    public void setUnleaded95 (Double unleaded95) {
        this.unleaded95 = unleaded95;
    }

    public void setUnleaded98 (Double unleaded98) {
        this.unleaded98 = unleaded98;
    }

    public void setDiesel (Double diesel) {
        this.diesel = diesel;
    }

    public void setDieselLuxury (Double dieselLuxury) {
        this.dieselLuxury = dieselLuxury;
    }

    public boolean isShellOrGoon(String company){
        // Matches the two names exactly and case-sensitively, and checks only the argument, not
        // this bean's own company field.
        return (company.equals("Shell") || company.equals("Go'on"));
    }

    public boolean isUnoXOrBonus(String company){
        return (company.equals("Uno-X") || company.equals("Bonus"));
    }
}
