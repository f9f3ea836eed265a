/*
 * Error entry of four public strings, each starting empty, used as the element type of
 * RdcCreateResponseEntity's errorItems list. Both directions of the Parcel code handle the four
 * strings in declaration order.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class RdcErrorItemEntity implements Parcelable {

    public String errorMessageField = "";
    public String errorTypeField = "";
    public String lineNumberField = "";
    public String severityField = "";

    public RdcErrorItemEntity() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorMessageField);
        dest.writeString(this.errorTypeField);
        dest.writeString(this.lineNumberField);
        dest.writeString(this.severityField);
    }

    /**
     * A null written for any field reads back as null, so the empty defaults do not survive a null
     * set by a caller.
     */
    protected RdcErrorItemEntity(Parcel in) {
        this.errorMessageField = in.readString();
        this.errorTypeField = in.readString();
        this.lineNumberField = in.readString();
        this.severityField = in.readString();
    }

    public static final Parcelable.Creator<RdcErrorItemEntity> CREATOR = new Parcelable.Creator<RdcErrorItemEntity>() {
        public RdcErrorItemEntity createFromParcel(Parcel source) {
            return new RdcErrorItemEntity(source);
        }

        public RdcErrorItemEntity[] newArray(int size) {
            return new RdcErrorItemEntity[size];
        }
    };
}
