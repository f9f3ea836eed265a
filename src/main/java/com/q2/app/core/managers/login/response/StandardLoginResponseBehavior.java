/*
 * Handles the result of a username-and-password login request. A failure only stops the logon
 * timer and tracks the error. A success records the user ID and device details through
 * LoginResponse, then posts a sticky LoginEvent followed by the loginTypeStandard event. There is
 * no enrollment or password-change state here; a password change only forwards the server message
 * as a FailedLoginResponseEvent.
 */
package com.q2.app.core.managers.login.response;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.app.core.utils.login.LoginHelper;
import com.q2.app.q2_modules.SdkModuleStore;

import analytics.LoginAnalyticsEvent;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class StandardLoginResponseBehavior extends LoginResponse implements LoginResponseBehavior {

    private static final String TAG = "StandardLoginResponse";
    private Context mContext;

    public StandardLoginResponseBehavior(Context context) {
        mContext = context;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // Only the timer is stopped and the failure tracked; unlike the passcode and biometric
        // behaviors, no error event with a message is posted.
        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));


        new LoginAnalyticsEvent()
                .success(false)
                .method("standard")
                .errorMessage(throwable.getMessage())
                .track();
    }

    @Override
    public void onLoginSuccess(JSONObject responseBody, int status, int errorReturnCode, String q2Token, String cookies, String userName) {
        String userID = getUserID(responseBody);

        HashMap<String, Object> meta = new HashMap<>();
        meta.put("method", "standard");

        putAppSettings(meta, mContext);

        SdkModuleStore.INSTANCE.lifeCycleModuleOnUserAuthSuccess();

        // Adds the device model as an extra analytics attribute, which the other two behaviors do
        // not send.
        new LoginAnalyticsEvent()
                .method("standard")
                .success(true)
                .userId(userID)
                .attribute("deviceModel", android.os.Build.MODEL)
                .track();

        // The order here is timer stop, sticky LoginEvent, then loginTypeStandard. The other
        // behaviors post their login-type event before the LoginEvent.
        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));
        ObserverBus.getInstance().postStickyToDefault(
                new LoginEvent(
                        LoginEvent.LoginAction.SUCCESS,
                        responseBody,
                        status,
                        errorReturnCode,
                        q2Token,
                        cookies,
                        userName
                )
        );
        ObserverBus.getInstance().postToDefault(new AppEvent("loginTypeStandard", ""));
    }

    @Override
    public void setLastUserName(String userName) {
        SecureStorage fEncryptedStorage = new SecureStorage(mContext);
        fEncryptedStorage.save(StorageKeys.LAST_USERNAME, userName);
    }

    @Override
    public void reauthenticateCredentialsAfterPasswordChange(String message) {
        // Forwards the server message as a FailedLoginResponseEvent and then leaves a breadcrumb.
        // No capture screen is shown and no state is kept for the next login.
        ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(message));

        Bugsnag.leaveBreadcrumb("Standard reauthenticateCredentialsAfterPasswordChange", new HashMap<String, Object>() {{
            put("message", message);
        }}, BreadcrumbType.STATE);
    }

    @Override
    public void setLastLoginMethodUsed() {
        // Stores the string form of LOGIN_NORMAL under LOGIN_LAST_USED; apply() writes it
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(StorageKeys.LOGIN_LAST_USED, LoginHelper.LOGINOPTIONS.LOGIN_NORMAL.toString()).apply();
    }
}
