/*
 * Holds one trip entry as an Android Parcelable: start and end places, distance, a yes/no kind
 * flag and a purpose, plus the inherited code and date. The full constructor takes kind as an int
 * and stores it as a boolean, where any nonzero value is true. The parcel carries the flag back as
 * 1 or 0. The Parcel constructor reads fields in the exact order writeToParcel writes them, and
 * CREATOR rebuilds instances through it.
 */
package app.fuel;

import android.os.Parcel;
import android.os.Parcelable;

import ads.StatusInfo;

public class DriverLog extends StatusInfo implements Parcelable {

    /**
     * Strings start empty rather than null. The Parcel constructor replaces them with whatever was
     * written, and a null written by writeString reads back as null.
     */
    public String source = "";
    public String destination = "";
    public double distance = 0d;
    public boolean kind = false;
    public String purpose = "";

    // ------------------------------------------------------------------------------------

    public DriverLog() {
        source = "";
        destination = "";
        distance = 0;
        kind = false;
        purpose = "";
    }

    // ------------------------------------------------------------------------------------

    public DriverLog(int logId, String date, String source, String destination, double distance,
                     int kind, String purpose) {
        // logId goes into the inherited code field, which toString shows as logbook_id.
        this.code = logId;
        this.date = date;
        this.source = source;
        this.destination = destination;
        this.distance = distance;
        this.purpose = purpose;
        // Any nonzero int counts as true. For example, 1, 2 and -1 all give true, and only 0 gives
        // false.
        this.kind = kind != 0;
    }

    public DriverLog(Parcel source) {
        // The parameter named source shadows the source field. Bare source here means the Parcel,
        // which is why the field assignments below need this.
        code = source.readInt();
        date = source.readString();
        this.source = source.readString();
        this.destination = source.readString();
        this.distance = source.readDouble();
        // purpose is read before kind to match writeToParcel, even though the full constructor
        // lists kind before purpose.
        this.purpose = source.readString();
        // The flag is true only for a positive int. Since writeToParcel writes only 1 or 0, this
        // restores the original value.
        this.kind = source.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(date);
        dest.writeString(source);
        dest.writeString(destination);
        dest.writeDouble(distance);
        dest.writeString(purpose);
        dest.writeInt(kind ? 1 : 0);
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a DriverLog, so
     * renaming or removing it breaks reading the bean back.
     */
    public static final Creator<DriverLog> CREATOR = new Creator<DriverLog>() {
        public DriverLog createFromParcel(Parcel source) {
            return new DriverLog(source);
        }

        public DriverLog[] newArray(int size) {
            return new DriverLog[size];
        }
    };

    // ------------------------------------------------------------------------------------

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("DriverLogBean [Source=");
        builder.append(source);
        builder.append(", Destination=");
        builder.append(destination);
        builder.append(", Distance=");
        builder.append(distance);
        builder.append(", bKind=");
        // The bKind and isbKind entries print the same boolean field twice; no getters are called.
        builder.append(kind);
        builder.append(", Purpose=");
        builder.append(purpose);
        builder.append(", Date=");
        builder.append(date);
        builder.append(", logbook_id=");
        builder.append(code);
        builder.append(", getSource()=");
        builder.append(source);
        builder.append(", getDestination()=");
        builder.append(destination);
        builder.append(", getDistance()=");
        builder.append(distance);
        builder.append(", getPurpose()=");
        builder.append(purpose);
        builder.append(", isbKind()=");
        builder.append(kind);
        builder.append(", getLogbook_id()=");
        builder.append(code);
        builder.append(", getDate()=");
        builder.append(date);
        builder.append(", getFormatDate()=");
        builder.append(formatShortDate());
        builder.append(", getPrettyPrintDateTime()=");
        builder.append(formatLongDate());
        builder.append(", getClass()=");
        builder.append(getClass());
        builder.append(", hashCode()=");
        builder.append(hashCode());
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

}
