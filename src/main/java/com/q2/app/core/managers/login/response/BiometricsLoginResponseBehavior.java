/*
 * Handles the result of a biometric login request, including the login that finishes biometric
 * enrollment. onFailure and onLoginSuccess turn the outcome into ObserverBus events and a
 * LoginAnalyticsEvent. The LoginResponse base class reads the user ID from the response and
 * gathers app and device details. The constructor flag decides, on each success, between finishing
 * enrollment by storing the held credentials and completing a normal sign-in with a sticky
 * LoginEvent. The other methods record the last user name and login method, or send the user back
 * to biometric capture after a password change.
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
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationErrorEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.online.LoginStateController;
import com.q2.app.core.ui.login.BiometricsCaptureFragment;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.app.core.utils.login.LoginHelper;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.app.q2_modules.SdkModuleStore;

import analytics.AnalyticsEvent;
import analytics.LoginAnalyticsEvent;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class BiometricsLoginResponseBehavior extends LoginResponse implements LoginResponseBehavior {

    private static final String TAG = "TouchLoginResponse";
    private Context mContext;
    /**
     * Fixed at construction; when true, onLoginSuccess treats a successful login as the end of
     * enrollment rather than as a sign-in.
     */
    private boolean mIsAuthenticatingEnrollment;

    public BiometricsLoginResponseBehavior(Context context, boolean isAuthenticatingEnrollment) {
        mContext = context;
        mIsAuthenticatingEnrollment = isAuthenticatingEnrollment;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));
        // The user is shown the localized generic message; the throwable's own message goes only
        // to analytics below.
        String appDefaultErrorMessage = mContext.getString(R.string._t_mob_android_login_generic_error);
        ObserverBus.getInstance().postToDefault(new BiometricsAuthenticationErrorEvent(appDefaultErrorMessage));

        new LoginAnalyticsEvent()
                .success(false)
                .method("touchID")
                .errorMessage(throwable.getMessage())
                .track();
    }

    @Override
    public void onLoginSuccess(JSONObject responseBody, int status, int errorReturnCode, String q2Token, String cookies, String userName) {
        // Also records the ID in UserCredentialsHolder and as the Bugsnag user. If the body cannot
        // be parsed the result is an empty string, and that empty ID is what gets tracked.
        String userID = getUserID(responseBody);

        HashMap<String, Object> meta = new HashMap<>();
        meta.put("method", "touchID");

        putAppSettings(meta, mContext);

        SdkModuleStore.INSTANCE.lifeCycleModuleOnUserAuthSuccess();

        new LoginAnalyticsEvent()
                .method("touchID")
                .success(true)
                .userId(userID)
                .track();

        if (mIsAuthenticatingEnrollment) {

            // Enrollment Authentication Success when finished
            new AnalyticsEvent("enrollment_finished_biometric").send();

            // The credentials stored for biometric login are taken from UserCredentialsHolder, not
            // from responseBody.
            UserCredentialsHolder userCredentialsHolder = UserCredentialsHolder.getInstance();

            BiometricsAuthentication biometricsAuthentication = new BiometricsAuthentication(mContext);
            biometricsAuthentication.storeAuthenticatedTouchUser(userCredentialsHolder.getUsername(), userCredentialsHolder.getPassword());

            LoginStateController.getInstance().setShouldShowLoadingMessage(false);    //Prevents loading spinner from showing
            ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));

            // The response fields travel inside this event, so this branch posts no LoginEvent
            // SUCCESS of its own.
            ObserverBus.getInstance().postToDefault(
                    new BiometricsAuthenticationSuccessEvent(
                            false,
                            responseBody,
                            status,
                            errorReturnCode,
                            q2Token,
                            cookies
                    )
            );
        } else {
            ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));
            ObserverBus.getInstance().postToDefault(new AppEvent("loginTypeTouch", ""));
            // Posted sticky, after the timer-stop and login-type events, and it carries userName
            // along with the response fields.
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
        // A new SecureStorage is built on each call. The name goes under
        // StorageKeys.LAST_USERNAME, the same key the passcode and standard behaviors write.
        SecureStorage fEncryptedStorage = new SecureStorage(mContext);
        fEncryptedStorage.save(StorageKeys.LAST_USERNAME, userName);
    }

    @Override
    public void reauthenticateCredentialsAfterPasswordChange(String message) {
        Bugsnag.leaveBreadcrumb("Biometrics reauthenticateCredentialsAfterPasswordChange", new HashMap<String, Object>() {{
            put("message", message);
        }}, BreadcrumbType.STATE);

        // Login is reported as failed first, and then the biometric capture screen is shown with
        // password_reset set to true. Unlike the passcode behavior, no flag is set here, so the
        // next success is routed by mIsAuthenticatingEnrollment alone.
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));

        Bundle parameters = new Bundle();
        parameters.putBoolean("password_reset", true);

        ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsCaptureFragment.class, parameters, true, 2));
    }

    @Override
    public void setLastLoginMethodUsed() {
        // Stores the string form of LOGIN_TOUCH under LOGIN_LAST_USED; apply() writes it
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(StorageKeys.LOGIN_LAST_USED, LoginHelper.LOGINOPTIONS.LOGIN_TOUCH.toString())
                .apply();
    }
}
