/*
 * Holds one set of fuel prices and their timestamp strings in public fields, using -1 for a
 * missing price and null for a missing time. Getters and setters access the fields directly, and
 * the CNG and LPG overrides fulfil BasePriceBean so code using the base type can reach those
 * fuels. getFirstAvailableTime picks one timestamp by fixed fuel priority, formatTimeSe reformats
 * a stored "yyyy-MM-dd HH:mm:ss" string into two lines under the Swedish locale, and toString
 * lists only fuels that carry both a price and a time.
 */
package app.fuel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Carries 95, 98 and 98 plus unleaded, diesel, premium diesel and ethanol in addition to the CNG
 * and LPG pair from the base class.
 */
public class PriceBeanSe extends BasePriceBean {

    //priser
    public double blyfri95Price = -1, blyfri98Price = -1, blyfri98PlusPrice = -1, dieselPrice = -1, dieselLuksusPrice = -1, etanolPrice = -1, cngPrice = -1, lpgPrice = -1;

    //tidspunkt
    public String blyfri95Time;
    /**
     * These time fields have no initializer but, as instance fields, still start as null, the same
     * as the explicitly initialized ones below.
     */
    public String blyfri98Time;
    public String dieselTime;
    public String etanolTime;
    public String blyfri98PlusTime;
    public String dieselLuksusTime = null, cngTime = null, lpgTime = null;

    // =========== cng / LPG abstract class ======== //

    @Override
    public double getCngPrice() { return cngPrice; }

    @Override
    public double getLpgPrice() {
        return lpgPrice;
    }

    @Override
    public String getCngTime() {
        return cngTime;
    }

    @Override
    public String getLpgTime() {
        return lpgTime;
    }

    @Override
    public void setCngPrice(Double price) {
        // A null Double fails when unboxed into the primitive field, throwing
        // NullPointerException.
        this.cngPrice = price;
    }

    @Override
    public void setLpgPrice(Double price) {
        this.lpgPrice = price;
    }

    @Override
    public void setCngTime(String time) {
        this.cngTime = time;
    }

    @Override
    public void setLpgTime(String time) {
        this.lpgTime = time;
    }


    /**
     * Unlike the other price classes, the output uses dots between hours, minutes and seconds and
     * puts the two-digit year first in the date line.
     */
    public String formatTimeSe(String strDate) {
        Locale loc = new Locale("sv", "SE");
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", loc);
        Date date = null;
        try {
            // A null strDate makes parse throw NullPointerException, handled below together with
            // ParseException.
            date = inputFormat.parse(strDate);
        }
        // Placeholder text in case the date is missing or unparsable
         catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            // The placeholder mirrors the dotted time and year-first date layout of a real result.
            return "hh.mm.ss" + "\n" + "yy-mm-dd";
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat( "HH.mm.ss" + "\n" +
                                                                    "yy-MM-dd", loc);
        return outputFormat.format(date);
    }

    // =========== getters ============== //

    public double getBlyfri95Price() {
        return blyfri95Price;
    }
    public double getBlyfri98Price() {
        return blyfri98Price;
    }
    public double getDieselPrice() {
        return dieselPrice;
    }
    public double getDieselLuksusPrice() {
        return dieselLuksusPrice;
    }
    public double getEtanolPrice() {
        return etanolPrice;
    }
    public double getBlyfri98PlusPrice() {
        return blyfri98PlusPrice;
    }

    /**
     * The order here is 95, 98, diesel, ethanol, 98 plus, premium diesel, so 98 outranks diesel;
     * CNG and LPG times are not checked, so null is returned when only they are present.
     */
    public String getFirstAvailableTime() {
        if (blyfri95Time != null)
            return blyfri95Time;
        else if (blyfri98Time != null)
            return blyfri98Time;
        else if (dieselTime != null)
            return dieselTime;
        else if (etanolTime != null)
            return etanolTime;
        else if (blyfri98PlusTime != null)
            return blyfri98PlusTime;
        else if (dieselLuksusTime != null)
            return dieselLuksusTime;
        else
            return null;
    }

    public String getBlyfri95Time() {
        return blyfri95Time;
    }
    public String getBlyfri98Time() {
        return blyfri98Time;
    }
    public String getDieselTime() {
        return dieselTime;
    }
    public String getDieselLuksusTime() {
        return dieselLuksusTime;
    }
    public String getEtanolTime() {
        return etanolTime;
    }
    public String getBlyfri98PlusTime() {
        return blyfri98PlusTime;
    }

    // ============ setters =============== //

    public void setBlyfri95Price(double blyfri95Price) {
        this.blyfri95Price = blyfri95Price;
    }
    public void setBlyfri95Time(String blyfri95Time) {
        this.blyfri95Time = blyfri95Time;
    }
    public void setBlyfri98Price(double blyfri98Price) {
        this.blyfri98Price = blyfri98Price;
    }
    public void setBlyfri98Time(String blyfri98Time) {
        this.blyfri98Time = blyfri98Time;
    }
    /**
     * The 98 plus price and time have setters and getters but are read by toString and
     * getFirstAvailableTime only through the fields.
     */
    public void setBlyfri98PlusPrice(double blyfri98PlusPrice) {
        this.blyfri98PlusPrice = blyfri98PlusPrice;
    }
    public void setBlyfri98PlusTime(String blyfri98PlusTime) {
        this.blyfri98PlusTime = blyfri98PlusTime;
    }
    public void setDieselPrice(double dieselPrice) {
        this.dieselPrice = dieselPrice;
    }
    public void setDieselTime(String dieselTime) {
        this.dieselTime = dieselTime;
    }
    public void setDieselLuksusPrice(double dieselLuksusPrice) {
        this.dieselLuksusPrice = dieselLuksusPrice;
    }
    public void setDieselLuksusTime(String dieselLuksusTime) {
        this.dieselLuksusTime = dieselLuksusTime;
    }
    public void setEtanolPrice(double etanolPrice) {
        this.etanolPrice = etanolPrice;
    }
    public void setEtanolTime(String etanolTime) {
        this.etanolTime = etanolTime;
    }

    // =============== toString ================= //

    @Override
    public String toString() {
        String toReturn = "";

        // Each fuel is listed only when its price is not -1 and its time is non-null, covering the
        // 98 plus and ethanol grades as well.
        if (blyfri95Price != -1 && blyfri95Time != null)
            toReturn += "blyfri95=" + blyfri95Price + ", timeBlyfri95=" + blyfri95Time + ", ";
        if (blyfri98Price != -1 && blyfri98Time != null)
            toReturn += "blyfri98=" + blyfri98Price + ", timeBlyfri98=" + blyfri98Time + ", ";
        if (blyfri98PlusPrice != -1 && blyfri98PlusTime != null)
            toReturn += "blyfri98Plus=" + blyfri98PlusPrice + ", timeBlyfri98Plus=" + blyfri98PlusTime + ", ";
        if (dieselPrice != -1 && dieselTime != null)
            toReturn += "diesel=" + dieselPrice + ", timeDiesel=" + dieselTime + ", ";
        if (dieselLuksusPrice != -1 && dieselLuksusTime != null)
            toReturn += "dieselLuksus=" + dieselLuksusPrice + ", timeDieselLuksus=" + dieselLuksusTime + ", ";
        if (etanolPrice != -1 && etanolTime != null)
            toReturn += "etanol=" + etanolPrice + ", timeEtanol=" + etanolTime + ", ";
        if (cngPrice != -1 && cngTime != null)
            toReturn += "CNG=" + cngPrice + ", timeCNG=" + cngTime + ", ";
        if (lpgPrice != -1 && lpgTime != null)
            toReturn += "LPG=" + lpgPrice + ", timeLPG=" + lpgTime + ", ";

        // An empty bean gives "ActualPriceBean_se []"; otherwise the last ", " separator stays in
        // front of the closing bracket.
        return "ActualPriceBean_se [" + toReturn + "]";
    }

}
