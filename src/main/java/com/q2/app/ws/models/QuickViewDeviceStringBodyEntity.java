/*
 * Request body holding only a device string, sent under the JSON key "deviceString" and
 * flattenable into a Parcel. writeToParcel writes the one string and the protected Parcel
 * constructor reads it back. CREATOR hands Android that constructor.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuickViewDeviceStringBodyEntity implements Parcelable {

    @SerializedName("deviceString")
    private String deviceString;

    /**
     * No check is made; a null stays null through both JSON and Parcel handling.
     */
    public QuickViewDeviceStringBodyEntity(String deviceString){
        this.deviceString = deviceString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.deviceString);
    }

    public static final Creator<QuickViewDeviceStringBodyEntity> CREATOR = new Creator<QuickViewDeviceStringBodyEntity>() {
        @Override
        public QuickViewDeviceStringBodyEntity createFromParcel(Parcel parcel) {
            return new QuickViewDeviceStringBodyEntity(parcel);
        }

        @Override
        public QuickViewDeviceStringBodyEntity[] newArray(int size) {
            return new QuickViewDeviceStringBodyEntity[size];
        }
    };

    /**
     * Reads the one string written by writeToParcel. Any field added later must be written and
     * read at the same position.
     */
    protected QuickViewDeviceStringBodyEntity(Parcel in) {
        deviceString = in.readString();
    }
}
