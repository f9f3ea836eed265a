package com.q2.app.q2_modules

import com.q2.sdk_interfaces.SdkUtils

/**
 * Builds the SdkUtils handed to each module that SdkModuleStore creates.
 */
interface SdkUtilsFactory {
    /**
     * Receives the configuration of the module the utilities are for.
     */
    fun createSdkUtils(sdkModuleConfig: SdkModuleConfig): SdkUtils
}
