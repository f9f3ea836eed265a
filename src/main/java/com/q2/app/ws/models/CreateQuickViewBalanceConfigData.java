/*
 * Gson fills the fields from JSON by their SerializedName keys, and the Parcelable methods let the
 * object travel between Android components. writeToParcel and the Parcel constructor must handle
 * the fields in the same order and with matching types, or the values land in the wrong fields.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the available quick view configuration: the texts shown to the user, the most accounts
 * one device may show, and the ids of the accounts that may be chosen.
 */
public class CreateQuickViewBalanceConfigData implements Parcelable {

    @SerializedName("headerText")
    private String headerText;

    @SerializedName("footerText")
    private String footerText;

    @SerializedName("acceptanceText")
    private String acceptanceText;

    @SerializedName("maxAccounts")
    private int maxAccounts;

    /**
     * Null when the JSON has no accounts; the parcel carries that null through, because
     * createIntArray returns null for an array written as null.
     */
    @SerializedName("accounts")
    private int[] accounts;

    /**
     * Needed by Gson, which builds the object through this constructor and then sets the fields.
     */
    public CreateQuickViewBalanceConfigData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CreateQuickViewBalanceConfigData(Parcel in) {
        headerText = in.readString();
        footerText = in.readString();
        acceptanceText = in.readString();
        maxAccounts = in.readInt();
        accounts = in.createIntArray();
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getAcceptanceText() {
        return acceptanceText;
    }

    public int getMaxAccounts() {
        return maxAccounts;
    }

    public int[] getAccounts() {
        return accounts;
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(headerText);
        parcel.writeString(footerText);
        parcel.writeString(acceptanceText);
        parcel.writeInt(maxAccounts);
        parcel.writeIntArray(accounts);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a parcel, so it must
     * stay public, static and named this way.
     */
    public static final Creator<CreateQuickViewBalanceConfigData> CREATOR = new Creator<CreateQuickViewBalanceConfigData>() {
        @Override
        public CreateQuickViewBalanceConfigData createFromParcel(Parcel in) {
            return new CreateQuickViewBalanceConfigData(in);
        }

        @Override
        public CreateQuickViewBalanceConfigData[] newArray(int size) {
            return new CreateQuickViewBalanceConfigData[size];
        }
    };
}
