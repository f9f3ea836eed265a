package com.q2.app.ws.models;

/**
 * Response envelope of GET rdc/new (form: accounts and the Base64 config) and GET rdc (history).
 */
@SuppressWarnings("unused")
public class RdcInfoResponseEntity {

    public int errorReturnCode = 0;
    public String endUserMessage = "";
    /**
     * Starts non-null and is kept as it is when the JSON has no data key.
     */
    public RdcDataEntity data = new RdcDataEntity();

    public RdcInfoResponseEntity() { }
}
