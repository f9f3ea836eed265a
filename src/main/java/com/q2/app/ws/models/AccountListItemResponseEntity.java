package com.q2.app.ws.models;

/**
 * Gson model of one account (ServiceCalls.getAccount). Nothing in the app makes that call, so it has no fields.
 */
public class AccountListItemResponseEntity {
}
