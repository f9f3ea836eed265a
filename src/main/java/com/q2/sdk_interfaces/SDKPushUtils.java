package com.q2.sdk_interfaces;

/**
 * Read-only getters; nothing in this interface lets a caller change push state.
 */
public interface SDKPushUtils {

    String getPushRegistrationToken();

    String getPushUsername();

    boolean isEnabledForSAC();

    boolean isPushEnabled();

    boolean isPushEnabledAtOS();

    String getDeviceNickname();
}
