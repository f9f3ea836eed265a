/*
 * Disclaimer with two nullable Integer ids and three strings, all public and null until set.
 * writeToParcel puts a presence byte before each Integer and writes the strings directly. The
 * Parcel constructor reads the same sequence back.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RdcDisclaimerEntity implements Parcelable {

    public Integer disclaimerFormId;
    public Integer id;
    public String text;
    public String title;
    public String type;

    public RdcDisclaimerEntity() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 alone for null, or 1 followed by the int. For example, id = 12 writes 1 then
        // 12, while a null disclaimerFormId writes only 0.
        if (this.disclaimerFormId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.disclaimerFormId);
        }
        if (this.id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.id);
        }
        dest.writeString(this.text);
        dest.writeString(this.title);
        dest.writeString(this.type);
    }

    protected RdcDisclaimerEntity(Parcel in) {
        // Reads the int only when the marker is nonzero, which keeps the stream aligned for the
        // fields that follow.
        if (in.readByte() == 0) {
            this.disclaimerFormId = null;
        } else {
            this.disclaimerFormId = in.readInt();
        }
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readInt();
        }
        this.text = in.readString();
        this.title = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<RdcDisclaimerEntity> CREATOR = new Parcelable.Creator<RdcDisclaimerEntity>() {
        public RdcDisclaimerEntity createFromParcel(Parcel source) {
            return new RdcDisclaimerEntity(source);
        }

        public RdcDisclaimerEntity[] newArray(int size) {
            return new RdcDisclaimerEntity[size];
        }
    };
}
