/*
 * Carries one account's description, number, balance, balance labels, as-of date and display order
 * so it can pass between Android components as a Parcel or through Java serialization.
 * writeToParcel and the Parcel constructor work as a pair: the constructor reads fields in exactly
 * the order they are written (two strings, the balance, two strings, the date, then the order), so
 * any change to one side must be mirrored in the other. CREATOR lets the platform rebuild
 * instances from a parcel.
 */
package com.q2.app.core.quick_view.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Account implements Parcelable, Serializable {

    private String accountDesc;
    private String accountNumber;
    private BigDecimal balance;
    private String balanceDescription;
    private String balanceType;
    private Date asOfDate;
    private int displayOrder;

    public Account(Parcel source) {
        accountDesc = source.readString();
        accountNumber = source.readString();
        // The balance goes through readSerializable, so a null balance written on the other side
        // comes back as null instead of failing.
        balance = (BigDecimal) source.readSerializable();
        balanceDescription = source.readString();
        balanceType = source.readString();
        // asOfDate travels as a Serializable so that an unset date comes back as null.
        asOfDate = (Date) source.readSerializable();
        // Read last, matching the final writeInt in writeToParcel.
        displayOrder = source.readInt();
    }

    /**
     * Leaves every reference field null and displayOrder at 0 until the setters fill them.
     */
    public Account() {}

    public String getAccountDesc() {
        return accountDesc;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public Date getAsOfDate() {
        return asOfDate;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getBalanceDescription() {
        return balanceDescription;
    }

    public String getBalanceType() {
        return balanceType;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setAccountDesc(String AccountDesc) {
        this.accountDesc = AccountDesc;
    }

    public void setAccountNumber(String AccountNumber) {
        this.accountNumber = AccountNumber;
    }

    public void setAsOfDate(Date asOfDate) {
        this.asOfDate = asOfDate;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setBalanceDescription(String balanceDescription) {
        this.balanceDescription = balanceDescription;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountDesc);
        dest.writeString(accountNumber);
        dest.writeSerializable(balance);
        dest.writeString(balanceDescription);
        dest.writeString(balanceType);
        // asOfDate may be null; it is written as a Serializable to keep that state.
        dest.writeSerializable(asOfDate);
        dest.writeInt(displayOrder);
    }

    /**
     * The platform finds this static field by name when unparcelling; createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
