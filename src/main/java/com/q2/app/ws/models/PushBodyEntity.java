package com.q2.app.ws.models;

/**
 * Request body of POST push (create, with deviceString), PUT push/{deviceString} (update) and
 * POST push/{deviceString}/restore. A field left null is not sent, and the server keeps its value
 * (a new target is enabled unless enabled is false).
 */
@SuppressWarnings("unused")
public class PushBodyEntity {

    public String deviceString;
    public String gcmToken;
    public String nickName;
    /**
     * These are boxed so that null can leave the field out. A primitive would always send false.
     */
    public Boolean enabled;
    public Boolean useForAlerts;
    public Boolean useForSecAlerts;
    public Boolean useForSAC;

    public PushBodyEntity() { }
}
