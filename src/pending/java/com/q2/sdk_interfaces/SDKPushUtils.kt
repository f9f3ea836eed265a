package com.q2.sdk_interfaces

/**
 * Read-only properties; nothing in this interface lets a caller change push state.
 */
interface SDKPushUtils {

    val pushRegistrationToken: String

    val pushUsername: String

    val isEnabledForSAC: Boolean

    val isPushEnabled: Boolean

    val isPushEnabledAtOS: Boolean

    val deviceNickname: String
}
