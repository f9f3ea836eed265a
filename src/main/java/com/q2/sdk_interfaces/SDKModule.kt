package com.q2.sdk_interfaces

/**
 * Marker for every kind of module that SdkModuleStore loads from the sdk_modules settings.
 */
interface SDKModule
