package com.q2.app.core.mrdc.DepositHistory;

import com.q2.app.ws.models.RdcHistoryEntity;

/**
 * One row of the deposit history, read from the server's history entry.
 */
public class DepositHistoryItem {

    private final RdcHistoryEntity entity;

    public DepositHistoryItem(RdcHistoryEntity entity) {
        this.entity = entity;
    }

    public String getAccountText() {
        return entity.accountText;
    }

    public String getAmount() {
        return entity.amount;
    }

    /** The user who made the deposit. */
    public String getUsername() {
        return entity.createdBy;
    }

    public String getDepositDate() {
        return entity.depositDate;
    }

    public String getCheckNumber() {
        return entity.checkNumber;
    }

    /**
     * A missing id gives "" rather than "null", so toString() leaves it out.
     */
    public String getTransactionId() {
        return entity.transactionId == null ? "" : String.valueOf(entity.transactionId);
    }

    public String getStatus() {
        return entity.status;
    }

    /**
     * The text the history search matches against: every shown field and the status, separated
     * by spaces, with missing fields left out.
     */
    @Override
    public String toString() {
        // Example: account "Checking", amount "25.00", and every other field null or empty gives
        // "Checking 25.00".
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{getAccountText(), getAmount(), getUsername(), getDepositDate(),
                getCheckNumber(), getTransactionId(), getStatus()}) {
            if (field != null && !field.isEmpty()) {
                text.append(field).append(' ');
            }
        }
        // trim() drops the one space left after the last field.
        return text.toString().trim();
    }
}
