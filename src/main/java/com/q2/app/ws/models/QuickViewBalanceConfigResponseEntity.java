package com.q2.app.ws.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the quick view setup and current-configuration calls: a return code (0 on success)
 * and the registration data.
 */
public class QuickViewBalanceConfigResponseEntity {

    @SerializedName("errorReturnCode")
    private int errorReturnCode;

    /**
     * The JSON key is "data" but the field name differs. The SerializedName has to stay if the
     * field is renamed.
     */
    @SerializedName("data")
    private CurrentQuickViewBalanceConfigData currentQuickViewBalanceConfigData;

    public int getErrorReturnCode() {
        return errorReturnCode;
    }

    public CurrentQuickViewBalanceConfigData getCurrentQuickViewBalanceConfigData() {
        return currentQuickViewBalanceConfigData;
    }
}
