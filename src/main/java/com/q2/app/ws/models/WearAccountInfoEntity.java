package com.q2.app.ws.models;

/**
 * Gson model of a watch balance entry (ServiceCalls.getWearAccounts). Nothing in the app makes that call, so it has no fields.
 */
public class WearAccountInfoEntity {
}
