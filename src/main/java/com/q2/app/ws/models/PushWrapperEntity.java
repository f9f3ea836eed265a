package com.q2.app.ws.models;

/**
 * Response envelope of the push calls: the return code (0 on success), the server's message and
 * the device's push target (null when there is none).
 */
@SuppressWarnings("unused")
public class PushWrapperEntity {

    public int errorReturnCode;
    public String endUserMessage;
    /**
     * Null when the server has no target, so check it before reading any field.
     */
    public PushResponseEntity data;

    public PushWrapperEntity() { }
}
