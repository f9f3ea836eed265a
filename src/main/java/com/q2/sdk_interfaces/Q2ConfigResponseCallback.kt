package com.q2.sdk_interfaces

import org.json.JSONObject

/**
 * Answer of SdkUtils.getQ2ConfigObject: the parsed configuration object, the server's error
 * text, or the failure when no answer could be read.
 */
interface Q2ConfigResponseCallback {
    fun onReceivingQ2ConfigObject(q2ConfigObject: JSONObject)

    /**
     * The server answered, but with error text instead of a configuration.
     */
    fun onReceivingErrorContent(errorContent: String)

    fun onFailure(throwable: Throwable)
}
