/*
 * Carries one history record of strings and two nullable Integer ids through Android Parcels.
 * writeToParcel and the Parcel constructor handle the same ten fields in the same order. Changing
 * one side without the other shifts every later read.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RdcHistoryEntity implements Parcelable {

    public String accountText;
    public String amount;
    public String checkNumber;
    public String createdBy;
    public String depositDate;
    public String description;
    public Integer hostAccountId;
    public String hostTranNumber;
    public String status;
    public Integer transactionId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountText);
        dest.writeString(amount);
        dest.writeString(this.checkNumber);
        dest.writeString(this.createdBy);
        dest.writeString(this.depositDate);
        dest.writeString(this.description);
        // A Parcel int cannot be null, so each nullable Integer is preceded by a presence byte. A
        // 0 means null and no int follows, while a 1 means an int follows. For example,
        // hostAccountId 42 writes 1 then 42, and null writes only 0.
        if (hostAccountId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(hostAccountId);
        }
        dest.writeString(hostTranNumber);
        dest.writeString(this.status);
        if (transactionId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(transactionId);
        }
    }

    protected RdcHistoryEntity(Parcel in) {
        this.accountText = in.readString();
        this.amount = in.readString();
        this.checkNumber = in.readString();
        this.createdBy = in.readString();
        this.depositDate = in.readString();
        this.description = in.readString();
        // Mirrors the presence byte written above. On 0 no int is read, so the next value read is
        // the hostTranNumber string.
        if (in.readByte() == 0) {
            hostAccountId = null;
        } else {
            hostAccountId = in.readInt();
        }
        this.hostTranNumber = in.readString();
        this.status = in.readString();
        if (in.readByte() == 0) {
            transactionId = null;
        } else {
            transactionId = in.readInt();
        }
    }

    public static final Parcelable.Creator<RdcHistoryEntity> CREATOR = new Parcelable.Creator<RdcHistoryEntity>() {
        @Override
        public RdcHistoryEntity createFromParcel(Parcel source) {
            return new RdcHistoryEntity(source);
        }

        @Override
        public RdcHistoryEntity[] newArray(int size) {
            return new RdcHistoryEntity[size];
        }
    };

    /**
     * Leaves every field null, for building records in code rather than from a Parcel.
     */
    public RdcHistoryEntity() {
    }
}
