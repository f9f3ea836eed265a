/*
 * Detail of a single item, held in public fields that start as empty strings and a zero
 * checkNumber. writeToParcel writes twelve values, eleven strings plus one double in third place,
 * and the Parcel constructor reads them in that same order.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class RdcDetailEntity implements Parcelable {

    public String accountText = "";
    public String amount = "";
    /**
     * Held as a double, so it is written with writeDouble and read with readDouble. Reading it as
     * any other type would shift every later field.
     */
    public double checkNumber = 0.00;
    public String createdBy = "";
    public String depositDate = "";
    public String description = "";
    public String hostAccountId = "";
    public String hostTranNumber = "";
    public String status = "";
    public String transactionId = "";

    /**
     * Both images are plain strings here and pass through the Parcel like any other string, so
     * their full length is copied into it.
     */
    public String backImageByte = "";
    public String frontImageByte = "";

    public RdcDetailEntity() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountText);
        dest.writeString(this.amount);
        dest.writeDouble(this.checkNumber);
        dest.writeString(this.createdBy);
        dest.writeString(this.depositDate);
        dest.writeString(this.description);
        dest.writeString(this.hostAccountId);
        dest.writeString(this.hostTranNumber);
        dest.writeString(this.status);
        dest.writeString(this.transactionId);
        dest.writeString(this.backImageByte);
        dest.writeString(this.frontImageByte);
    }

    protected RdcDetailEntity(Parcel in) {
        this.accountText = in.readString();
        this.amount = in.readString();
        // The only non-string read, and it must stay third to match writeToParcel.
        this.checkNumber = in.readDouble();
        this.createdBy = in.readString();
        this.depositDate = in.readString();
        this.description = in.readString();
        this.hostAccountId = in.readString();
        this.hostTranNumber = in.readString();
        this.status = in.readString();
        this.transactionId = in.readString();
        this.backImageByte = in.readString();
        this.frontImageByte = in.readString();
    }

    public static final Parcelable.Creator<RdcDetailEntity> CREATOR = new Parcelable.Creator<RdcDetailEntity>() {
        public RdcDetailEntity createFromParcel(Parcel source) {
            return new RdcDetailEntity(source);
        }

        public RdcDetailEntity[] newArray(int size) {
            return new RdcDetailEntity[size];
        }
    };
}
