/*
 * Holds the result of a request that creates a quick-view balance configuration. Gson fills it
 * from JSON through the @SerializedName keys, and the class can be passed between Android
 * components as a Parcel. The Parcel constructor and writeToParcel handle the six fields in one
 * fixed order: auditId, endUserMessage, errorReturnCode, exceptionMessage, expectedWaitTime, then
 * the nested data object. Both sides must keep that order, or values land in the wrong fields.
 * CREATOR is the entry point Android uses to rebuild instances, and the no-argument constructor
 * yields an empty instance for Gson or for callers.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreateQuickViewBalanceConfigResponseEntity implements Parcelable {

    @SerializedName("auditId")
    private long auditId;

    @SerializedName("endUserMessage")
    private String endUserMessage;

    @SerializedName("errorReturnCode")
    private int errorReturnCode;

    @SerializedName("exceptionMessage")
    private String exceptionMessage;

    @SerializedName("expectedWaitTime")
    private int expectedWaitTime;

    /**
     * The JSON key is "data" while the field has a longer name, and the annotation alone ties the
     * two together. The field can be renamed without affecting parsing, but changing the string
     * changes which key is read.
     */
    @SerializedName("data")
    private CreateQuickViewBalanceConfigData createQuickViewBalanceConfigData;

    /**
     * Reads values in the same order writeToParcel writes them. The nested object is read with its
     * own class loader so the Parcel can locate its CREATOR. A null written by writeParcelable
     * comes back as null.
     */
    protected CreateQuickViewBalanceConfigResponseEntity(Parcel in) {
        auditId = in.readLong();
        endUserMessage = in.readString();
        errorReturnCode = in.readInt();
        exceptionMessage = in.readString();
        expectedWaitTime = in.readInt();
        createQuickViewBalanceConfigData = in.readParcelable(CreateQuickViewBalanceConfigData.class.getClassLoader());
    }

    public CreateQuickViewBalanceConfigResponseEntity() {
    }

    @Override
    public int describeContents() {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    public long getAuditId() {
        return auditId;
    }

    public CreateQuickViewBalanceConfigData getCreateQuickViewBalanceConfigData() {
        return createQuickViewBalanceConfigData;
    }

    public String getEndUserMessage() {
        return endUserMessage;
    }

    public int getErrorReturnCode() {
        return errorReturnCode;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public int getExpectedWaitTime() {
        return expectedWaitTime;
    }

    public void setAuditId(long auditId) {
        this.auditId = auditId;
    }

    public void setCreateQuickViewBalanceConfigData(CreateQuickViewBalanceConfigData createQuickViewBalanceConfigData) {
        this.createQuickViewBalanceConfigData = createQuickViewBalanceConfigData;
    }

    public void setEndUserMessage(String endUserMessage) {
        this.endUserMessage = endUserMessage;
    }

    public void setErrorReturnCode(int errorReturnCode) {
        this.errorReturnCode = errorReturnCode;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setExpectedWaitTime(int expectedWaitTime) {
        this.expectedWaitTime = expectedWaitTime;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(auditId);
        parcel.writeString(endUserMessage);
        parcel.writeInt(errorReturnCode);
        parcel.writeString(exceptionMessage);
        parcel.writeInt(expectedWaitTime);
        // Passes the incoming flags on to the nested object's own writeToParcel.
        parcel.writeParcelable(createQuickViewBalanceConfigData, i);
    }

    public static final Creator<CreateQuickViewBalanceConfigResponseEntity> CREATOR = new Creator<CreateQuickViewBalanceConfigResponseEntity>() {
        @Override
        public CreateQuickViewBalanceConfigResponseEntity createFromParcel(Parcel in) {
            return new CreateQuickViewBalanceConfigResponseEntity(in);
        }

        @Override
        public CreateQuickViewBalanceConfigResponseEntity[] newArray(int size) {
            return new CreateQuickViewBalanceConfigResponseEntity[size];
        }
    };
}
