/*
 * Request body carrying a device string and a token, serialized under the JSON keys "deviceString"
 * and "token" and flattenable into a Parcel. writeToParcel writes deviceString then token, and the
 * protected Parcel constructor reads them back in that order. CREATOR routes Android's unparceling
 * to that constructor.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuickViewBalanceBodyEntity implements Parcelable {

    @SerializedName("deviceString")
    private String deviceString;

    @SerializedName("token")
    private String token;

    /**
     * Stores both values as given, with no null or empty check. A null is written and read back as
     * null by the Parcel string calls.
     */
    public QuickViewBalanceBodyEntity(String deviceString, String token) {
        this.deviceString = deviceString;
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public String getToken() {
        return token;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.deviceString);
        parcel.writeString(this.token);
    }

    public static final Creator<QuickViewBalanceBodyEntity> CREATOR = new Creator<QuickViewBalanceBodyEntity>() {
        @Override
        public QuickViewBalanceBodyEntity createFromParcel(Parcel parcel) {
            return new QuickViewBalanceBodyEntity(parcel);
        }

        @Override
        public QuickViewBalanceBodyEntity[] newArray(int size) {
            return new QuickViewBalanceBodyEntity[size];
        }
    };

    /**
     * Declared after CREATOR but used by it. Its reads must match the order in writeToParcel.
     */
    protected QuickViewBalanceBodyEntity(Parcel in) {
        deviceString = in.readString();
        token = in.readString();
    }
}
