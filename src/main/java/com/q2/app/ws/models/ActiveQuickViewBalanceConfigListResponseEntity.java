package com.q2.app.ws.models;

/**
 * Gson model of the active quick view configurations (ServiceCalls.getActiveQuickViewBalanceConfigurationList). Nothing in the app makes that call, so it has no fields.
 */
public class ActiveQuickViewBalanceConfigListResponseEntity {
}
