package com.q2.app.ws.models;

/**
 * Gson model of account history (ServiceCalls.getAccountHistory). Nothing in the app makes that call, so it has no fields.
 */
public class AccountHistoryEntity {
}
