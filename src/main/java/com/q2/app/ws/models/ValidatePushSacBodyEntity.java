package com.q2.app.ws.models;

/**
 * Request body of POST accessCode/push/validate: the user's answer to a sign-in request sent by
 * push, with its access code, this device's push token and the request's session guid.
 */
@SuppressWarnings("unused")
public class ValidatePushSacBodyEntity {

    /**
     * Primitive, so it is always sent. False declines the sign-in request.
     */
    public boolean accept;
    public String accessCode;
    public String deviceString;
    public String guid;

    public ValidatePushSacBodyEntity() { }
}
