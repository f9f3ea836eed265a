package com.q2.app.ws.models;

/**
 * Gson model of an account list entry (ServiceCalls.getAccounts). Nothing in the app makes that call, so it has no fields.
 */
public class AccountResponseEntity {
}
