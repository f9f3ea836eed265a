package com.q2.app.ws.models;

/**
 * One validation result of a deposit: the field it concerns ("front", "back" or "amount"), its
 * message, and whether it stops the deposit.
 */
@SuppressWarnings("unused")
public class RdcValidationFieldsEntity {

    /**
     * Plain text, so a value other than those three is not rejected here.
     */
    public String field;
    public String msg;
    public boolean isFatal;

    public RdcValidationFieldsEntity() { }
}
