package com.q2.app.ws.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Response of the quick view balance call: a return code (0 on success; -1504 to -1506 when no
 * balance information is found, -1507 and -1508 when the token has expired or is not valid) and
 * the balances of the accounts registered for the device.
 */
public class QuickViewBalanceResponseEntity {

    @SerializedName("errorReturnCode")
    private int errorReturnCode;

    @SerializedName("data")
    private QuickViewBalanceData data;

    public int getErrorReturnCode() {
        return errorReturnCode;
    }

    public QuickViewBalanceData getData() {
        return data;
    }

    public static class QuickViewBalanceData {
        @SerializedName("accounts")
        private List<QuickViewAccountBalance> accounts;

        public List<QuickViewAccountBalance> getAccounts() {
            return accounts;
        }
    }

    /**
     * One account's balance; asOfDate is in milliseconds since the epoch.
     */
    public static class QuickViewAccountBalance {
        @SerializedName("accountDesc")
        private String accountDesc;

        @SerializedName("accountNumber")
        private String accountNumber;

        @SerializedName("balance")
        private BigDecimal balance;

        @SerializedName("balanceDescription")
        private String balanceDescription;

        @SerializedName("balanceType")
        private String balanceType;

        @SerializedName("asOfDate")
        private long asOfDate;

        @SerializedName("displayOrder")
        private int displayOrder;

        public String getAccountDesc() {
            return accountDesc;
        }

        public String getAccountNumber() {
            return accountNumber;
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

        public long getAsOfDate() {
            return asOfDate;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }
    }
}
