/*
 * Request body naming a device, the account ids chosen for the quick view, and a user agent
 * string, serialized under the keys in the annotations. writeToParcel and the protected Parcel
 * constructor both use the order deviceString, accounts, userAgent. Callers build a request with
 * the public three-argument constructor, and CREATOR rebuilds one from a Parcel.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuickViewBalanceConfigurationBodyEntity implements Parcelable {
    /**
     * identifier of the device
     */
    @SerializedName("deviceString")
    private String deviceString;

    /*
    Array of account ids
     */
    @SerializedName("accounts")
    private int[] accountsArray;

    /**
     * app identifier and platform identifier
     */
    @SerializedName("userAgent")
    private String userAgent;

    /**
     * createIntArray reads the length and then the values written by writeIntArray. A null array
     * was written as length -1 and comes back as null, and an empty array comes back empty.
     */
    protected QuickViewBalanceConfigurationBodyEntity(Parcel in) {
        deviceString = in.readString();
        accountsArray = in.createIntArray();
        userAgent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to it also changes this body.
     */
    public int[] getAccountsArray() {
        return accountsArray;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setAccountsArray(int[] accountsArray) {
        this.accountsArray = accountsArray;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceString);
        parcel.writeIntArray(accountsArray);
        parcel.writeString(userAgent);
    }

    public static final Creator<QuickViewBalanceConfigurationBodyEntity> CREATOR = new Creator<QuickViewBalanceConfigurationBodyEntity>() {
        @Override
        public QuickViewBalanceConfigurationBodyEntity createFromParcel(Parcel in) {
            return new QuickViewBalanceConfigurationBodyEntity(in);
        }

        @Override
        public QuickViewBalanceConfigurationBodyEntity[] newArray(int size) {
            return new QuickViewBalanceConfigurationBodyEntity[size];
        }
    };

    /**
     * No argument is checked or copied.
     */
    public QuickViewBalanceConfigurationBodyEntity(String deviceString, int[] accountsArray, String userAgent) {
        this.deviceString = deviceString;
        this.accountsArray = accountsArray;
        this.userAgent = userAgent;
    }
}
