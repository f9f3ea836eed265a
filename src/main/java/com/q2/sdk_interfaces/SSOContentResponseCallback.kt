package com.q2.sdk_interfaces

/**
 * Answer of SdkUtils.getSSOContent: the SSO page on success, the server's error page otherwise,
 * or the failure when no answer could be read.
 */
interface SSOContentResponseCallback {
    fun onReceivingSSOContent(htmlContent: String)

    /**
     * The server answered, but with an error page.
     */
    fun onReceivingErrorContent(htmlContent: String)

    fun onFailure(throwable: Throwable)
}
