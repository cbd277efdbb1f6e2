/*
 * Holds a status code and a date string. The values are read from a JSON object or set from
 * day-first text, and the date is formatted for display. The format methods slice the date at
 * fixed positions, so they expect year-month-day text such as that produced by setDate.
 */
package ads;

import android.util.JsonReader;

import java.io.IOException;

public class StatusInfo {
    public String date;
    public int code;

    public StatusInfo() {
        this.date = null;
        this.code = 0;
    }

    /**
     * Starts at code 3 and an empty date, which stay if the JSON lacks those keys; unknown names
     * are skipped. The reader must be positioned at the start of an object.
     */
    public StatusInfo(JsonReader reader) throws IOException {
        int code = 3;
        String date = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "code":
                    code = reader.nextInt();
                    break;
                // The JSON "description" value is what fills date.
                case "description":
                    date = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        this.code = code;
        this.date = date;
    }

    /**
     * For "2023-04-05 10:20:00" this gives "05/04-23": day, month, then the last two digits of the
     * year.
     */
    public String formatShortDate() {
        return date.substring(8, 10) + "/" +
                date.substring(5, 7) + "-" +
                date.substring(2, 4);
    }

    /**
     * For "2023-04-05 10:20:00" this gives "05-04-2023 10:20"; the last three characters, the
     * seconds, are cut off.
     */
    public String formatLongDate() {
        return date.substring(8, 10) + "-" +
                date.substring(5, 7) + "-" +
                date.substring(0, 4) + " " +
                date.substring(11, date.length() - 3);
    }

    public void setDate(String date) {
        // Input of nine characters or fewer is ignored and the old date is kept; "05/04/2023
        // 10:20" becomes "2023-04-05 10:20:00", and a date without its time gets 00:00.
        if (date.length() > 9) {
            // Day, month and year are taken from positions 0-1, 3-4 and 6-9, whatever the
            // separators are.
            this.date = date.substring(6, 10) + "-" +
                    date.substring(3, 5) + "-" +
                    date.substring(0, 2) + " " +
                    (date.length() > 11 ? date.substring(11, date.length()) : "00:00") + ":00";
        }
    }
}
