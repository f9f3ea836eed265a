package com.q2.app.ws;

/**
 * Request body of ServiceCalls.postSDKForm. Nothing in the app builds one yet, so it carries no
 * fields.
 */
public class SdkFormBodyEntity {
}
