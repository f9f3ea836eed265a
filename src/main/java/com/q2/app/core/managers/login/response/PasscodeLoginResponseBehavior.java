/*
 * Handles the result of a passcode (PIN) login request, covering three cases: finishing PIN
 * enrollment, resuming login after a password change, and a normal sign-in. onFailure and
 * onLoginSuccess turn the outcome into ObserverBus events and a LoginAnalyticsEvent, with
 * LoginResponse supplying the user ID and device details. A static flag links the calls:
 * reauthenticateCredentialsAfterPasswordChange sets it, and the next successful login that is not
 * an enrollment reads it and clears it.
 */
package com.q2.app.core.managers.login.response;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.core.StoreEventBasedJavascriptEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.login.PinAccountAuthenticationErrorEvent;
import com.q2.app.core.events.login.PinAccountAuthenticationSuccessEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.ui.login.PinAccountCaptureFragment;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.app.core.utils.login.LoginHelper;
import com.q2.app.core.utils.login.PinAuthentication;
import com.q2.app.q2_modules.SdkModuleStore;

import analytics.AnalyticsEvent;
import analytics.LoginAnalyticsEvent;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class PasscodeLoginResponseBehavior extends LoginResponse implements LoginResponseBehavior {

    private Context mContext;
    private boolean mIsAuthenticatingEnrollment;
    /**
     * Static, so every instance shares it. One instance can set it in
     * reauthenticateCredentialsAfterPasswordChange, and whichever instance handles the next login
     * reads and clears it.
     */
    private static boolean mIsPasswordChangeAuthentication;

    private static final String TAG = "PasscodeLoginResponse";

    public PasscodeLoginResponseBehavior(Context context, boolean isAuthenticatingEnrollment) {
        mContext = context;
        mIsAuthenticatingEnrollment = isAuthenticatingEnrollment;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));
        String appDefaultErrorMessage = mContext.getString(R.string._t_mob_android_login_generic_error);
        // The user sees the localized generic message; the throwable's message reaches only
        // analytics.
        ObserverBus.getInstance().postToDefault(new PinAccountAuthenticationErrorEvent(appDefaultErrorMessage));

        new LoginAnalyticsEvent()
            .success(false)
            .method("passcode")
            .errorMessage(throwable.getMessage())
            .track();
    }

    @Override
    public void onLoginSuccess(JSONObject responseBody, int status, int errorReturnCode, String q2Token, String cookies, String userName) {
        // Side effect: stores the ID in UserCredentialsHolder and Bugsnag, or yields an empty
        // string if the body cannot be parsed.
        String userID = getUserID(responseBody);

        HashMap<String, Object> meta = new HashMap<>();
        meta.put("method", "passcode");

        putAppSettings(meta, mContext);

        SdkModuleStore.INSTANCE.lifeCycleModuleOnUserAuthSuccess();

        new LoginAnalyticsEvent()
                .success(true)
                .method("passcode")
                .userId(userID)
                .track();

        // Enrollment is checked first: its login goes on through PinAuthentication once the PIN is
        // stored, which also ends a pending password change.
        if (mIsAuthenticatingEnrollment) {
            // Enrollment clears any pending password-change state, so the following login is not
            // sent to proceedWithLogin.
            mIsPasswordChangeAuthentication = false;

            ObserverBus.getInstance().postToDefault(new PinAccountAuthenticationSuccessEvent());

            // The response fields are handed to PinAuthentication instead of being posted in a
            // LoginEvent from this branch.
            PinAuthentication.setLoginData(
                    responseBody,
                    status,
                    errorReturnCode,
                    q2Token,
                    cookies
            );

            // Posts a JavaScript event that stores this setEnrollment call under the landingPage
            // key.
            ObserverBus.getInstance().postToDefault(
                    new StoreEventBasedJavascriptEvent(
                            "landingPage",
                            "window.setEnrollment(true, '4DP');"
                    )

            );

            // Enrollment Authentication Success when finished
            new AnalyticsEvent("enrollment_finished_passcode").send();
        } else if (mIsPasswordChangeAuthentication) {
            // Reached only after reauthenticateCredentialsAfterPasswordChange has run and when no
            // enrollment is in progress. Login continues through PinAuthentication, and the flag
            // is then cleared so the following login takes the normal path.
            PinAuthentication.proceedWithLogin();
            mIsPasswordChangeAuthentication = false;
        } else {
            ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));
            ObserverBus.getInstance().postToDefault(new AppEvent("loginTypePin", ""));
            // Posted sticky, after the timer-stop and loginTypePin events, and it carries userName
            // with the response fields.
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
        }
    }

    @Override
    public void setLastUserName(String userName) {
        SecureStorage fEncryptedStorage = new SecureStorage(mContext);
        fEncryptedStorage.save(StorageKeys.LAST_USERNAME, userName);
    }

    @Override
    public void reauthenticateCredentialsAfterPasswordChange(String message) {
        Bugsnag.leaveBreadcrumb("Passcode reauthenticateCredentialsAfterPasswordChange", new HashMap<String, Object>() {{
            put("message", message);
        }}, BreadcrumbType.STATE);

        // Reports the failed login, reopens PIN capture with password_reset set to true, and then
        // sets the static flag. The next successful non-enrollment passcode login then goes
        // through PinAuthentication.proceedWithLogin.
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));

        Bundle parameters = new Bundle();
        parameters.putBoolean("password_reset", true);

        ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(PinAccountCaptureFragment.class, parameters, true, 2));

        mIsPasswordChangeAuthentication = true;
    }

    @Override
    public void setLastLoginMethodUsed() {
        // Stores the string form of LOGIN_4DP under LOGIN_LAST_USED; apply() writes it
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(StorageKeys.LOGIN_LAST_USED, LoginHelper.LOGINOPTIONS.LOGIN_4DP.toString())
                .apply();
    }
}
