package com.q2.app.ws.models;

/**
 * Gson model of branch locations (ServiceCalls.getLocations). Nothing in the app makes that call, so it has no fields.
 */
public class LocationResponseEntity {
}
