package com.q2.app.ws.models;

/**
 * One message of a deposit submission and whether it is fatal.
 */
@SuppressWarnings("unused")
public class RdcAdapterResponseValidationFieldEntity {

    /**
     * Gson matches the JSON key "isFatal" by this field name.
     */
    public boolean isFatal;
    public String msg;

    public RdcAdapterResponseValidationFieldEntity() { }
}
