/*
 * Holds the result of a request that deletes a quick-view balance configuration. It has the same
 * status fields as the create response but no data payload. Gson fills the fields from the JSON
 * keys named in the annotations. The Parcel constructor and writeToParcel flatten and rebuild the
 * five fields in one shared order: auditId, endUserMessage, errorReturnCode, exceptionMessage,
 * expectedWaitTime. CREATOR is what Android calls to rebuild an instance from a Parcel.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeleteQuickViewBalanceConfigResponseEntity implements Parcelable {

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
     * Reads the types in exactly the sequence writeToParcel writes them: a long, a string, an int,
     * a string, then an int. Any mismatch between the two methods shifts every later value.
     */
    protected DeleteQuickViewBalanceConfigResponseEntity(Parcel in) {
        auditId = in.readLong();
        endUserMessage = in.readString();
        errorReturnCode = in.readInt();
        exceptionMessage = in.readString();
        expectedWaitTime = in.readInt();
    }

    public DeleteQuickViewBalanceConfigResponseEntity() {
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the flattened data.
        return 0;
    }

    public long getAuditId() {
        return auditId;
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

    /**
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(auditId);
        parcel.writeString(endUserMessage);
        parcel.writeInt(errorReturnCode);
        parcel.writeString(exceptionMessage);
        parcel.writeInt(expectedWaitTime);
    }

    /**
     * Android looks up this static field by name when unparceling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<DeleteQuickViewBalanceConfigResponseEntity> CREATOR = new Creator<DeleteQuickViewBalanceConfigResponseEntity>() {
        @Override
        public DeleteQuickViewBalanceConfigResponseEntity createFromParcel(Parcel in) {
            return new DeleteQuickViewBalanceConfigResponseEntity(in);
        }

        @Override
        public DeleteQuickViewBalanceConfigResponseEntity[] newArray(int size) {
            return new DeleteQuickViewBalanceConfigResponseEntity[size];
        }
    };
}
