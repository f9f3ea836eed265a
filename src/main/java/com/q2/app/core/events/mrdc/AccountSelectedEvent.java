package com.q2.app.core.events.mrdc;

import com.q2.app.ws.models.RdcAccountEntity;

/**
 * The account the user chose to deposit into.
 */
public class AccountSelectedEvent {
    private final RdcAccountEntity accountEntity;

    /**
     * The entity is held by reference, so every receiver shares one account object.
     */
    public AccountSelectedEvent(RdcAccountEntity accountEntity) {
        this.accountEntity = accountEntity;
    }

    public RdcAccountEntity getAccountEntity() {
        return accountEntity;
    }
}
