/*
 * Maps a numeric level to an Android color and counts whole hours since a timestamp string, and
 * declares the CNG and LPG price and time accessors that each subclass supplies so callers can
 * treat every price bean alike.
 */
package app.fuel;

import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BasePriceBean {

    public int colorForLevel(int level) {
        String colorResource;
        // Integer division groups levels in fours: 0 to 3 give green, 4 to 7 orange, 8 to 11 red,
        // 12 and above dark red; -3 to -1 also give 0 and so green, while -4 and below fall to the
        // default.
        switch (level / 4) {
            case 0:
                colorResource = "#4CBB17"; //kellygreen
                break;
            case 1:
                colorResource = "#FF6600"; //orange
                break;
            case 2:
                return Color.RED;
            default:
                colorResource = "#8B0000"; //darkred
        }
        return Color.parseColor(colorResource);
    }

    public int hoursSince(String date) {
        Date dateNow = new Date();
        Date date1 = dateNow;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // If parsing fails, date1 keeps the value of dateNow, so the method returns 0.
            date1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The division truncates toward zero, so 90 minutes ago gives 1, and a future timestamp
        // gives a negative or zero count.
        return (int) ((dateNow.getTime() - date1.getTime()) / 1000 / 60 / 60);
    }


    //abstract for all classes
    public abstract double getCngPrice();
    public abstract double getLpgPrice();
    public abstract String getCngTime();
    public abstract String getLpgTime();

    public abstract void setCngPrice(Double price);
    public abstract void setLpgPrice(Double price);
    public abstract void setCngTime(String time);
    public abstract void setLpgTime(String time);
}
