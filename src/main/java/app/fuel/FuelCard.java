/*
 * Describes a fuel card and its discounts, which are kept as strings holding either a plain amount
 * or a percentage marked with %. The Value getters return the amount and give 0 for percentages,
 * while the Rate getters strip % and divide by 100, so isGasolineDiscountPercent decides which
 * kind applies. The card moves between Android components as a Parcelable, writing and reading its
 * fields in one fixed order.
 */
package app.fuel;

import android.os.Parcel;
import android.os.Parcelable;

public class FuelCard implements Parcelable{
    public int fuelCardId;
    public String cardName;
    public int companyId;
    public String company;
    public String gasolineDiscount;
    public String dieselDiscount;
    public boolean creditCard;
    public int manned;
    public boolean active;
    public String comment;

    /**
     * Leaves every string null, so the discount getters throw NullPointerException until those
     * fields are assigned.
     */
    public FuelCard(){

    }

    public boolean isGasolineDiscountPercent() {
        return gasolineDiscount.contains("%");
    }

    /**
     * For 0.25 this returns 0.25, and for 5% it returns 0; text that is neither throws
     * NumberFormatException.
     */
    public double getGasolineDiscountValue(){
        if(isGasolineDiscountPercent()){
            return 0;
        }else{
            return Double.parseDouble(gasolineDiscount);
        }
    }

    public double getDieselDiscountValue(){
        // Same test as isGasolineDiscountPercent, applied inline to the diesel text.
        if(dieselDiscount.contains("%")){
            return 0;
        }else{
            return Double.parseDouble(dieselDiscount);
        }
    }

    public double getGasolineDiscountRate(){
        // 5% gives 5 / 100 = 0.05; a plain amount such as 0.25 is also divided, giving 0.0025.
        return Double.parseDouble(gasolineDiscount.replace("%", ""))/100;
    }

    public double getDieselDiscountRate(){
        return Double.parseDouble(dieselDiscount.replace("%", ""))/100;
    }

    public FuelCard(int fuel_card_id, String card_name, int company_id, String company, String discount_gasoline, String discount_diesel, int credit_card, int manned, int active, String comment){
        this.fuelCardId = fuel_card_id;
        this.cardName = card_name;
        this.companyId = company_id;
        this.company = company;
        this.gasolineDiscount = discount_gasoline;
        this.dieselDiscount = discount_diesel;
        // Only 1 maps to true; 0 or any other integer gives false, and the same holds for active
        // below.
        this.creditCard = (credit_card == 1);
        this.manned = manned;
        this.active = (active == 1);
        this.comment = comment;
    }

    public boolean isActive () {
        return active;
    }

    @Override
    public String toString() {
        return "FuelCardBean{" +
                "fuel_card_id=" + fuelCardId +
                ", card_name='" + cardName + '\'' +
                ", company_id=" + companyId +
                ", company=" + company +
                ", discount_gasoline='" + gasolineDiscount + '\'' +
                ", discount_diesel='" + dieselDiscount + '\'' +
                ", credit_card=" + creditCard +
                ", manned=" + manned +
                ", active='" + active +
                ", comment='" + comment + '\'' +
                '}';
    }


    public FuelCard(Parcel in) {
        // Reads must follow the exact order and types of writeToParcel, otherwise every later
        // field is read from the wrong bytes.
        fuelCardId = in.readInt();
        cardName = in.readString();
        companyId = in.readInt();
        company = in.readString();
        gasolineDiscount = in.readString();
        dieselDiscount = in.readString();
        creditCard = in.readByte() != 0x00;
        manned = in.readInt();
        active = in.readByte() != 0x00;
        comment = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fuelCardId);
        dest.writeString(cardName);
        dest.writeInt(companyId);
        dest.writeString(company);
        dest.writeString(gasolineDiscount);
        dest.writeString(dieselDiscount);
        dest.writeByte((byte) (creditCard ? 0x01 : 0x00));
        dest.writeInt(manned);
        dest.writeByte((byte) (active ? 0x01 : 0x00));
        dest.writeString(comment);
    }

    /**
     * Android looks up this static CREATOR field to rebuild FuelCard objects and arrays from a
     * Parcel.
     */
    @SuppressWarnings("unused")
    public static final Creator<FuelCard> CREATOR = new Creator<FuelCard>() {
        @Override
        public FuelCard createFromParcel(Parcel in) {
            return new FuelCard(in);
        }

        @Override
        public FuelCard[] newArray(int size) {
            return new FuelCard[size];
        }
    };
}
