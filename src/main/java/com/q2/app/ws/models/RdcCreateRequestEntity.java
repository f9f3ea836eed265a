package com.q2.app.ws.models;

/**
 * Request body of POST rdc/new. The images are Base64 text; the vendor ids, when set, name the
 * items of an earlier submission that the server held back with warnings.
 */
@SuppressWarnings("unused")
public class RdcCreateRequestEntity {

    /**
     * Sent as text, exactly as set; Gson does not reformat it.
     */
    public String amount;
    public String destinationAccountId;
    public String frontImage;
    public String backImage;
    public String checkNumber;
    public String vendorIdFront;
    public String vendorIdBack;
    public String sendToHQ;

    public RdcCreateRequestEntity() { }
}
