package com.q2.app.ws.models;

import java.util.List;

/**
 * The same decoded data.form.config of POST rdc/new as read by the results screen: how many
 * warnings and fatal errors there are, their messages, and the vendor ids of the held items that
 * a "proceed" submission names.
 */
@SuppressWarnings("unused")
public class RdcAdapterResponseEntity {

    public int warnCount;
    public int fatalCount;
    public List<RdcAdapterResponseValidationFieldEntity> validationFields;
    /**
     * Null when nothing was held back. These carry the same names as the RdcCreateRequestEntity
     * fields that a proceed submission fills.
     */
    public String vendorIdFront;
    public String vendorIdBack;

    public RdcAdapterResponseEntity() { }
}
