/*
 * Takes a snapshot of a PushManager's push token, device nickname, username and enabled flags when
 * the object is built, and serves them through the SDKPushUtils interface. Later changes in the
 * push module are not seen; a new instance must be created to pick them up.
 */
package com.q2.app.core.modules.sdk

import com.q2.module_interfaces.PushManager
import com.q2.sdk_interfaces.SDKPushUtils

class Q2PushSdkUtils(service: PushManager) : SDKPushUtils {

    // Values are read once from the push module when this object is created.
    private val pushRegistrationToken = service.getFCMToken()
    private val deviceNickname = service.getDeviceNickname()
    private val enabledForSAC = service.getPushEnabledForSAC()
    private val pushEnabled = service.pushIsEnabled()
    private val pushEnabledAtOS = service.pushIsEnabledAtOS()
    private val pushUsername = service.getPushUsername()

    override fun getPushRegistrationToken() = pushRegistrationToken

    override fun getDeviceNickname() = deviceNickname

    override fun getPushUsername() = pushUsername

    override fun isEnabledForSAC() = enabledForSAC

    override fun isPushEnabled() = pushEnabled

    override fun isPushEnabledAtOS() = pushEnabledAtOS
}
