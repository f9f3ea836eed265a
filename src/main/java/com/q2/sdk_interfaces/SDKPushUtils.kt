package com.q2.sdk_interfaces

/**
 * Read-only getters; nothing in this interface lets a caller change push state.
 */
interface SDKPushUtils {

    fun getPushRegistrationToken(): String

    fun getPushUsername(): String

    fun isEnabledForSAC(): Boolean

    fun isPushEnabled(): Boolean

    fun isPushEnabledAtOS(): Boolean

    fun getDeviceNickname(): String
}
