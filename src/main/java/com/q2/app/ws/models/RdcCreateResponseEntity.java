/*
 * Result of a create request, made of status fields, a data object and a list of error items, all
 * public. writeToParcel and the Parcel constructor use the order auditId, endUserMessage,
 * errorReturnCode, exceptionMessage, expectedWaitTime, errorItems, data. This places errorItems
 * before data, unlike the declarations. The no-argument constructor starts with empty strings,
 * zero, an empty data object and an empty list.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RdcCreateResponseEntity implements Parcelable {

    public String auditId = "";
    public String endUserMessage = "";
    public int errorReturnCode = 0;
    public String exceptionMessage = "";
    public String expectedWaitTime = "";
    public RdcDataEntity data = new RdcDataEntity();
    public ArrayList<RdcErrorItemEntity> errorItems = new ArrayList<>();

    public RdcCreateResponseEntity() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.auditId);
        dest.writeString(this.endUserMessage);
        dest.writeInt(this.errorReturnCode);
        dest.writeString(this.exceptionMessage);
        dest.writeString(this.expectedWaitTime);
        // Writes the list size and then each element through its own writeToParcel. A null list is
        // written as -1 and read back as null.
        dest.writeTypedList(this.errorItems);
        dest.writeParcelable(this.data, flags);
    }

    protected RdcCreateResponseEntity(Parcel in) {
        this.auditId = in.readString();
        this.endUserMessage = in.readString();
        this.errorReturnCode = in.readInt();
        this.exceptionMessage = in.readString();
        this.expectedWaitTime = in.readString();
        // Builds each element through RdcErrorItemEntity.CREATOR, so that class must keep its
        // CREATOR field.
        this.errorItems = in.createTypedArrayList(RdcErrorItemEntity.CREATOR);
        this.data = in.readParcelable(RdcDataEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<RdcCreateResponseEntity> CREATOR = new Parcelable.Creator<RdcCreateResponseEntity>() {
        public RdcCreateResponseEntity createFromParcel(Parcel source) {
            return new RdcCreateResponseEntity(source);
        }

        public RdcCreateResponseEntity[] newArray(int size) {
            return new RdcCreateResponseEntity[size];
        }
    };
}
