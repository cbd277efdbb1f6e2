/*
 * Holds one set of fuel prices and their timestamp strings in public fields, with -1 marking a
 * missing price and null a missing time. Plain getters and setters access those fields, and the
 * CNG and LPG overrides satisfy BasePriceBean so callers using the base type see those fuels too.
 * getFirstAvailableTime chooses one timestamp by fixed fuel priority, formatTimeNo reformats a
 * stored "yyyy-MM-dd HH:mm:ss" string into two lines under the Norwegian locale, and toString
 * lists just the fuels with both a price and a time.
 */
package app.fuel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Carries 95 and 98 unleaded, diesel and premium diesel besides the CNG and LPG pair from the base
 * class, with no 92 grade.
 */
public class PriceBeanNo extends BasePriceBean{

    //priser
    public double blyfri95Price = -1, blyfri98Price = -1, dieselPrice = -1, dieselLuksusPrice = -1, cngPrice = -1, lpgPrice = -1;

    //tidspunkt
    public String blyfri95Time = null, blyfri98Time = null, dieselTime = null, dieselLuksusTime = null, cngTime = null, lpgTime = null;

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
        // Unboxing the Double argument means a null price throws NullPointerException.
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
     * Time goes on the first line and a dot-separated day, month and two-digit year on the second.
     */
    public String formatTimeNo(String strDate) {
        Locale loc = new Locale("no", "NO");
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", loc);
        Date date = null;
        try {
            // A null strDate makes parse throw NullPointerException, caught below alongside
            // ParseException.
            date = inputFormat.parse(strDate);
        }
        // Placeholder text in case the date is missing or unparsable
         catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            // The placeholder copies the dotted two-line layout of a successful result.
            return "hh:mm:ss" + "\n" + "dd.mm.yy";
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat( "HH:mm:ss" + "\n" +
                                                                    "dd.MM.yy", loc);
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

    /**
     * Checks 95, diesel, 98, then premium diesel and returns the first non-null time; CNG and LPG
     * times are ignored, so null comes back when only they are set.
     */
    public String getFirstAvailableTime() {
        if (blyfri95Time != null)
            return blyfri95Time;
        else if (dieselTime != null)
            return dieselTime;
        else if (blyfri98Time != null)
            return blyfri98Time;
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

    // =============== toString ================= //

    @Override
    public String toString() {
        String toReturn = "";

        // Entries need both a price other than -1 and a non-null time, so a price whose time was
        // never set is skipped.
        if (blyfri95Price != -1 && blyfri95Time != null)
            toReturn += "blyfri95=" + blyfri95Price + ", timeBlyfri95=" + blyfri95Time + ", ";
        if (blyfri98Price != -1 && blyfri98Time != null)
            toReturn += "blyfri98=" + blyfri98Price + ", timeBlyfri98=" + blyfri98Time + ", ";
        if (dieselPrice != -1 && dieselTime != null)
            toReturn += "diesel=" + dieselPrice + ", timeDiesel=" + dieselTime + ", ";
        if (dieselLuksusPrice != -1 && dieselLuksusTime != null)
            toReturn += "dieselLuksus=" + dieselLuksusPrice + ", timeDieselLuksus=" + dieselLuksusTime + ", ";
        if (cngPrice != -1 && cngTime != null)
            toReturn += "CNG=" + cngPrice + ", timeCNG=" + cngTime + ", ";
        if (lpgPrice != -1 && lpgTime != null)
            toReturn += "LPG=" + lpgPrice + ", timeLPG=" + lpgTime + ", ";

        // With nothing set the result is "ActualPriceBean_no []"; otherwise a trailing ", " sits
        // before the closing bracket.
        return "ActualPriceBean_no [" + toReturn + "]";
    }
}
