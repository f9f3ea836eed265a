package com.q2.app.ws.models;

/**
 * Gson model of a watch transaction entry (ServiceCalls.getWearAccountTransactions). Nothing in the app makes that call, so it has no fields.
 */
public class WearAccountTransactionEntity {
}
