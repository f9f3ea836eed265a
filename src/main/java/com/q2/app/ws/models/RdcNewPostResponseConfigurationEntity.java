package com.q2.app.ws.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation results of POST rdc/new, decoded from its Base64 data.form.config. The list
 * starts empty because callers add to it directly.
 */
@SuppressWarnings("unused")
public class RdcNewPostResponseConfigurationEntity {

    /**
     * Kept when the JSON lacks the key; otherwise Gson replaces the list.
     */
    public List<RdcValidationFieldsEntity> validationFields = new ArrayList<>();

    public RdcNewPostResponseConfigurationEntity() { }
}
