package com.q2.app.core.quick_view.domain.model;

import java.util.ArrayList;

/**
 * Quick view configuration offered by the server: its texts, how many accounts may be shown and
 * which accounts can be chosen.
 */
public class Config {

    private String acceptanceText;
    private String footerText;
    private String headerText;
    private int maxAccounts;
    /**
     * Starts as an empty list, so getAccountIds is never null unless setAccountIds is given null.
     * maxAccounts is 0 until it is set.
     */
    private ArrayList<Integer> accountIds = new ArrayList<>();

    public void setAcceptanceText(String acceptanceText) {
        this.acceptanceText = acceptanceText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public int getMaxAccounts() {
        return maxAccounts;
    }

    public void setMaxAccounts(int maxAccounts) {
        this.maxAccounts = maxAccounts;
    }

    public ArrayList<Integer> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(ArrayList<Integer> accountIds) {
        this.accountIds = accountIds;
    }
}
