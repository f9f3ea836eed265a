package com.q2.app.ws.models;

/**
 * Gson model of the capabilities request (ServiceCalls.getCapabilities). Nothing in the app makes that call, so it has no fields.
 */
public class CapabilitiesBodyEntity {
}
