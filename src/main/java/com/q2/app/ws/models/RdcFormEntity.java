/*
 * Holds a list of account entries, two required-field flags and a config string, and moves them
 * across Android Parcels. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, because a Parcel carries no field names.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RdcFormEntity implements Parcelable {

    public List<RdcAccountEntity> accounts = new ArrayList<>();
    public boolean amountRequired = false;
    public boolean checkNumberRequired = false;
    public String config = "";

    public RdcFormEntity() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.accounts);
        // Booleans travel as one byte each, 1 for true and 0 for false. The constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (amountRequired ? 1 : 0));
        dest.writeByte((byte) (checkNumberRequired ? 1 : 0));
        dest.writeString(this.config);
    }

    protected RdcFormEntity(Parcel in) {
        this.accounts = in.createTypedArrayList(RdcAccountEntity.CREATOR);
        this.amountRequired = in.readByte() != 0;
        this.checkNumberRequired = in.readByte() != 0;
        this.config = in.readString();
    }

    public static final Parcelable.Creator<RdcFormEntity> CREATOR = new Parcelable.Creator<RdcFormEntity>() {

        @Override
        public RdcFormEntity createFromParcel(Parcel source) {
            return new RdcFormEntity(source);
        }

        @Override
        public RdcFormEntity[] newArray(int size) {
            return new RdcFormEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
