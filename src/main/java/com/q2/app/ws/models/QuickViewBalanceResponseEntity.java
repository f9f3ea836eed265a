package com.q2.app.ws.models;

import com.google.gson.annotations.SerializedName;
import com.q2.app.core.quick_view.domain.model.Account;

import java.util.List;

/**
 * Response of the quick view balance call: a return code (0 on success; -1504 to -1506 when no
 * balance information is found, -1507 and -1508 when the token has expired or is not valid) and
 * the balances of the accounts registered for the device.
 */
public class QuickViewBalanceResponseEntity {

    /**
     * Also 0 when the key is missing, because Gson leaves an int at its default.
     */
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
        private List<Account> accounts;

        public List<Account> getAccounts() {
            return accounts;
        }
    }
}
