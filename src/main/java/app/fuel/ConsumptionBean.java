/*
 * Holds one fuel purchase as an Android Parcelable: amount, price and mileage, plus the inherited
 * code and date fields. The Parcel constructor reads values in the same order and types that
 * writeToParcel writes them: int, string, double, double, int. CREATOR lets Android rebuild an
 * instance through that constructor. toString prints every field for logging.
 */
package app.fuel;

import android.os.Parcel;
import android.os.Parcelable;

import ads.StatusInfo;

public class ConsumptionBean extends StatusInfo implements Parcelable {

    public double unit = 0d;
    public double price = 0d;
    public int mileage = 0;

    // -------------------------------------------------------------------------

    public ConsumptionBean() {
        // These assignments repeat the field initializers, so a new bean starts at zero amount,
        // price and mileage and inherits whatever defaults the base gives code and date.
        unit = 0d;
        price = 0d;
        mileage = 0;
    }// end Constructor

    // -------------------------------------------------------------------------

    public ConsumptionBean(int logBook, String date, double unit, double price, int mileage) {
        // The logBook argument is stored in the inherited code field, which writeToParcel writes
        // first and toString labels logbook_id.
        this.code = logBook;
        this.date = date;
        this.unit = unit;
        this.price = price;
        this.mileage = mileage;
    }// end Constructor

    public ConsumptionBean(Parcel source) {
        // The read order must stay in step with writeToParcel, because a Parcel has no field
        // names. Swapping two reads would shift every later value without raising an error.
        code = source.readInt();
        date = source.readString();
        unit = source.readDouble();
        price = source.readDouble();
        mileage = source.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(date);
        dest.writeDouble(unit);
        dest.writeDouble(price);
        dest.writeInt(mileage);
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a ConsumptionBean, so
     * renaming or removing it breaks reading the bean back.
     */
    public static final Creator<ConsumptionBean> CREATOR = new Creator<ConsumptionBean>() {
        public ConsumptionBean createFromParcel(Parcel source) {
            return new ConsumptionBean(source);
        }

        public ConsumptionBean[] newArray(int size) {
            return new ConsumptionBean[size];
        }
    };


    // -------------------------------------------------------------------------

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ConsumptionBean [Unit=");
        builder.append(unit);
        builder.append(", Price=");
        builder.append(price);
        builder.append(", Mileage=");
        builder.append(mileage);
        builder.append(", Date=");
        builder.append(date);
        builder.append(", logbook_id=");
        builder.append(code);
        // The getX()= entries print the same fields again; no getters are called.
        builder.append(", getUnit()=");
        builder.append(unit);
        builder.append(", getPrice()=");
        builder.append(price);
        builder.append(", getMileage()=");
        builder.append(mileage);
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

}// end class
