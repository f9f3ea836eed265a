/*
 * Implements the push repository by delegating to one PushLocalStorage built from the given
 * context. It adds only three kinds of logic: category flags that read false when no categories
 * are stored, push-state comparisons against PushState, and the OS notification switch read
 * through NotificationManagerCompat. Nothing is cached here, so every getter reads storage afresh.
 */
package com.app.q2.modules.push.q2_push_service.data;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;

/**
 * Push registration backed by PushLocalStorage. Categories are stored as null after a delete, so
 * every category reads as disabled then.
 */
public class PushDataRepositoryImpl implements PushDataRepository {

    /**
     * Used only by the OS notification check in pushIsEnabledAtOS.
     */
    private Context context;
    private PushLocalStorage localStorage;

    public PushDataRepositoryImpl(Context context) {
        this.context = context;
        this.localStorage = new PushLocalStorage(context);
    }

    @Override
    public String getPushUsername() {
        return localStorage.getActiveUsername();
    }

    @Override
    public String getDeviceNickname() {
        return localStorage.getDeviceNickname();
    }

    @Override
    public String getFCMToken() {
        return localStorage.getFcmPushToken();
    }

    @Override
    public String getPushDeviceID() {
        return localStorage.getPushDeviceID();
    }

    @Override
    public boolean getPushEnabledForAccountAlerts() {
        Q2PushCategories categories = localStorage.getPushCategories();
        // Null categories, as after a delete, make this false rather than throwing. The SAC and
        // security-alert getters follow the same rule.
        return categories != null && categories.isAccountAlertsEnabled();
    }

    @Override
    public boolean getPushEnabledForSAC() {
        Q2PushCategories categories = localStorage.getPushCategories();
        return categories != null && categories.isSacEnabled();
    }

    @Override
    public boolean getPushEnabledForSecAlerts() {
        Q2PushCategories categories = localStorage.getPushCategories();
        return categories != null && categories.isSecAlertsEnabled();
    }

    @Override
    public long getPushLastModifiedDate() {
        return localStorage.getSyncTime();
    }

    @Override
    public int getPushUserId() {
        return localStorage.getActiveUserID();
    }

    @Override
    public boolean pushHasBeenInitialized() {
        // Any state besides AWAITING_INITIALIZATION counts, so this can be true while
        // pushIsEnabled is false.
        return localStorage.getPushState() != PushState.AWAITING_INITIALIZATION;
    }

    @Override
    public boolean pushIsEnabled() {
        // Only ON counts. This ignores whether the OS allows notifications, which
        // pushIsEnabledAtOS reports separately.
        return localStorage.getPushState() == PushState.ON;
    }

    @Override
    public boolean pushIsEnabledAtOS() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public Q2PushCategories getPushCategories() {
        // Unlike the category flags, this returns null as stored, so callers must check it.
        return localStorage.getPushCategories();
    }

    @Override
    public void saveDeviceNickname(String nickname) {
        localStorage.saveDeviceNickname(nickname);
    }

    @Override
    public void savePushCategories(Q2PushCategories pushCategories) {
        localStorage.savePushCategories(pushCategories);
    }

    @Override
    public void saveFcmPushToken(String token) {
        localStorage.saveFcmPushToken(token);
    }
}
