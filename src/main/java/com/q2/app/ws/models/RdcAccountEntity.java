/*
 * Account record whose public fields are read and written directly. Some fields default to empty
 * strings, false or zero, and others default to null. writeToParcel and the protected Parcel
 * constructor mirror each other field by field. Each nullable Integer gets a leading marker byte
 * and each nullable Boolean gets a three-state byte, so null survives the round trip. The parcel
 * order puts the two Booleans and balanceValue before colorCode, which differs from the
 * declaration order, so edits must follow writeToParcel rather than the field list.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class RdcAccountEntity implements Parcelable {

    public String accountNumber = "";
    public String accountText = "";
    public Integer colorCode;
    public String display;
    public Boolean allowInterest = false;
    public Boolean allowPrinciple = false;
    public String balanceValue = "";
    public String hydraProductCode;
    public String hydraProductTypeCode;
    public Boolean isExternal;

    /**
     * Zero only when built with the no-argument constructor; an instance rebuilt from a Parcel
     * holds null if null was written.
     */
    public Integer productId = 0;
    public Integer productTypeId = 0;
    public String value = "";

    public RdcAccountEntity() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountNumber);
        dest.writeString(this.accountText);
        // Encodes the Boolean as 0 for null, 1 for true and 2 for false. For example,
        // allowInterest = false writes 2 and is read back as false.
        dest.writeByte((byte) (this.allowInterest == null ? 0 : this.allowInterest ? 1 : 2));
        dest.writeByte((byte) (this.allowPrinciple == null ? 0 : this.allowPrinciple ? 1 : 2));
        dest.writeString(this.balanceValue);
        // Writes a presence byte: 0 means null with no int following, 1 means an int follows. For
        // example, colorCode = 7 writes 1 and then 7.
        if (this.colorCode == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.colorCode);
        }
        dest.writeString(this.display);
        dest.writeString(this.hydraProductCode);
        dest.writeString(this.hydraProductTypeCode);
        // Uses the same three-state byte as the other two Booleans; isExternal has no default, so
        // a new instance writes 0 here.
        dest.writeByte((byte) (this.isExternal == null ? 0 : this.isExternal ? 1 : 2));
        if (this.productId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.productId);
        }
        if (this.productTypeId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.productTypeId);
        }
        dest.writeString(this.value);
    }

    protected RdcAccountEntity(Parcel in) {
        this.accountNumber = in.readString();
        this.accountText = in.readString();
        byte tmpAllowInterest = in.readByte();
        // Any byte other than 0 or 1 reads as false, so the 2 written for false maps back to
        // false.
        this.allowInterest = tmpAllowInterest == 0 ? null : tmpAllowInterest == 1;
        byte tmpAllowPrinciple = in.readByte();
        this.allowPrinciple = tmpAllowPrinciple == 0 ? null : tmpAllowPrinciple == 1;
        this.balanceValue = in.readString();
        // Reads the presence byte first and reads the int only when it is nonzero. This consumes
        // exactly what writeToParcel wrote in either branch and keeps later fields aligned.
        if (in.readByte() == 0) {
            this.colorCode = null;
        } else {
            this.colorCode = in.readInt();
        }
        this.display = in.readString();
        this.hydraProductCode = in.readString();
        this.hydraProductTypeCode = in.readString();
        byte tmpIsExternal = in.readByte();
        this.isExternal = tmpIsExternal == 0 ? null : tmpIsExternal == 1;
        if (in.readByte() == 0) {
            this.productId = null;
        } else {
            this.productId = in.readInt();
        }
        if (in.readByte() == 0) {
            this.productTypeId = null;
        } else {
            this.productTypeId = in.readInt();
        }
        this.value = in.readString();
    }

    public static final Parcelable.Creator<RdcAccountEntity> CREATOR = new Parcelable.Creator<RdcAccountEntity>() {
        public RdcAccountEntity createFromParcel(Parcel source) {
            return new RdcAccountEntity(source);
        }

        public RdcAccountEntity[] newArray(int size) {
            return new RdcAccountEntity[size];
        }
    };
}
