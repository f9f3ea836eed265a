package com.q2.sdk_interfaces

/**
 * A module whose methods the web app calls by name. Each callable method is declared on the
 * module class itself as (Context, String input, MethodModuleCallback).
 */
interface MethodModule : SDKModule {

    /**
     * Passed as the third argument of every callable module method.
     */
    interface MethodModuleCallback {
        /**
         * Hands the method's answer (JSON text or plain text) back to the caller.
         */
        fun returnValue(response: String)
    }
}
