/*
 * Handles the result of the native login HTTP call as a Retrofit callback. onResponse stores the
 * response and its body text in fields. It then either shows a security-block dialog for an HTML
 * 403 page or runs the standard path. The standard path parses the JSON body and treats a success,
 * or a 409 or 410 error, as a login: it stores the token, initial URL and cookies, resets PIN
 * attempts and passes the parsed body to the LoginResponseBehavior. Other HTTP errors are decoded
 * into a LoginResponseEntity to pick an error message, post failure events and record
 * invalid-credential analytics, while onFailure reports transport errors as events before
 * delegating to the behavior.
 */
package com.q2.app.core.managers.login;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.login.RememberUserEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.managers.login.response.BiometricsLoginResponseBehavior;
import com.q2.app.core.managers.login.response.LoginResponseBehavior;
import com.q2.app.core.managers.login.response.PasscodeLoginResponseBehavior;
import com.q2.app.core.managers.login.response.StandardLoginResponseBehavior;
import com.q2.app.core.ui.LoginFragment;
import com.q2.app.core.ui.dialog.SecurityBlockDialogFragment;
import com.q2.app.core.utils.Errors;
import com.q2.app.core.utils.PINLockoutManager;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.UUXLifeCycle;
import com.q2.app.core.utils.Utils;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.models.LoginResponseEntity;

import analytics.LoginTransaction;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

public class Q2LoginResponseManager implements Callback<ResponseBody> {

    private static final String TAG = "Q2LoginResponseManager";
    private LoginResponseBehavior mResponseBehavior;
    private Context mContext;
    /**
     * Set by onResponse before any other handling. The cookie, status-code and error helpers read
     * this field, so they only work after onResponse has run.
     */
    private Response<ResponseBody> mResponse;
    /**
     * Text of the success or error body, or null when it could not be read. getDecodedResponse
     * parses it again on each call.
     */
    private String mResponseBody;
    private String mUsername;
    private String mBaseUrl;

    public Q2LoginResponseManager(Context context, LoginResponseBehavior responseBehavior, String baseUrl){

        mContext = context;

        final UserCredentialsHolder credentialsHolder = UserCredentialsHolder.getInstance();
        // The username is read once here, so the value put in loginName and recorded on success is
        // the one held when this manager was built.
        mUsername = credentialsHolder.getUsername();

        mBaseUrl = baseUrl;
        mResponseBehavior = responseBehavior;
    }

    /**
     * Decodes the stored body into a LoginResponseEntity with Gson and returns null when the body
     * is missing or malformed instead of throwing. Callers then fall back to the generic message
     * or to error code 0.
     */
    private LoginResponseEntity getDecodedResponse() {
        try {
            Gson gson = new Gson();
            return gson.fromJson(mResponseBody, LoginResponseEntity.class);
        } catch (IllegalStateException | NullPointerException | JsonSyntaxException ex) {
            Log.d(TAG, "Exception getting errorBody string: " + ex.getMessage());

            Bugsnag.leaveBreadcrumb("Exception getting errorBody string", new HashMap<String, Object>() {{
                put("message", ex.getMessage());
            }}, BreadcrumbType.ERROR);
            return null;
        }
    }

    /**
     * Maps the server errorReturnCode to text through Errors, and uses the generic login error
     * string when the body could not be decoded.
     */
    private String getErrorMessage(LoginResponseEntity decodedResponse) {
        String errorMessage = "";

        if (decodedResponse != null) {
            errorMessage = Errors.getByCode(decodedResponse.errorReturnCode);
        } else {
            errorMessage = mContext.getString(R.string._t_mob_android_login_generic_error);
        }

        return errorMessage;
    }

    /**
     * Returns 0 both when the body cannot be decoded and when the server sent 0, so callers cannot
     * tell those cases apart.
     */
    private int getHydraErrorCode(){
        LoginResponseEntity decodedResponse = getDecodedResponse();

        if(decodedResponse == null){
            return 0;
        }
        else {
            return decodedResponse.errorReturnCode;
        }
    }

    /**
     * Builds the data object for the success path. If data is empty or not JSON, the constructor
     * throws and an empty object is returned. If data has no token key, the exception comes after
     * loginName was added, so the object keeps loginName but no token is set.
     */
    private JSONObject getLoginResponseData(String data) {

        JSONObject dataJson = new JSONObject();

        try {
            dataJson = new JSONObject(data);
            dataJson.put("loginName", mUsername);
            setTokenFromResponseBodyIfAvailable(dataJson);
        } catch (Exception ex) {
            Log.d(TAG, "Exception getting login response data: " + ex.getMessage());

            Bugsnag.leaveBreadcrumb("Exception getting login response data", new HashMap<String, Object>() {{
                put("message", ex.getMessage());
            }}, BreadcrumbType.ERROR);
        }

        return dataJson;
    }

    /**
     * Adds the q2token header value to the given object when it is non-empty, copies the response
     * cookies into the WebView cookie store, and returns the cookie string passed to
     * onLoginSuccess. A failure while reading the token is reported, but the cookies are still
     * set.
     */
    private String handleResponseCookies(JSONObject responseJSONObject) {
        Q2CookieManager cookieManager = new Q2CookieManager(mContext, CookieManager.getInstance(), mBaseUrl);

        String q2Token;
        try {
            q2Token = cookieManager.getAndSetQ2TokenFromResponseHeader(mResponse.headers());
            if(!q2Token.isEmpty()) {
                responseJSONObject.put("q2token", q2Token);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Exception getting q2Token: " + ex.getMessage());
            Bugsnag.notify(ex);
        }

        cookieManager.setCookiesInWebView(mResponse.headers());
        return cookieManager.getCookies();
    }

    /**
     * The login-timer stop and failed-login events are posted before the dialog is shown, and the
     * raw HTML page is passed to the dialog.
     */
    private void handleSecurityBlock(final String body) {
        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStop", ""));
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));
        SecurityBlockDialogFragment fragment = SecurityBlockDialogFragment.getSecurityBlockFragmentInstance(body);
        ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(fragment, true, 2));
        Bugsnag.leaveBreadcrumb("handleSecurityBlock", new HashMap<String, Object>() {{
            put("body", body);
        }}, BreadcrumbType.STATE);
    }

    /**
     * The whole body goes to onLoginSuccess as responseJSONObject, while only its data member
     * feeds getLoginResponseData. On any parse error, responseJSONObject stays null and data stays
     * empty.
     */
    private void handleStandardArdentResponse(Response<ResponseBody> response, final String body) {

        String data = "";
        JSONObject responseJSONObject = null;

        if (body != null) {
            try {
                JsonParser jp = new JsonParser();
                JsonElement je = jp.parse(body);
                JsonObject jo = je.getAsJsonObject();
                responseJSONObject = new JSONObject(jo.toString());
                data = jo.getAsJsonObject("data").toString();
            } catch (Exception ex) {
                Bugsnag.leaveBreadcrumb("Exception parsing standard Ardent Response", new HashMap<String, Object>() {{
                    put("message", ex.getMessage());
                }}, BreadcrumbType.ERROR);
            }
        }

        // The short-circuit matters, because shouldHandleUnsuccessfulResponse runs only for
        // unsuccessful responses and it both reports the error and decides the branch. For
        // example, a 401 sends the error and skips this block, while a 409 or 410 returns false
        // and is processed here as a success.
        if (response.isSuccessful() || !shouldHandleUnsuccessfulResponse()) {
            JSONObject dataJson = getLoginResponseData(data);
            setInitialUuxUrl(dataJson);
            ObserverBus.getInstance().postToDefault(new RememberUserEvent());
            String cookie =  handleResponseCookies(dataJson);
            PINLockoutManager pinLockoutManager = PINLockoutManager.getInstance(mContext);
            pinLockoutManager.resetLoginAttempts();
            mResponseBehavior.setLastLoginMethodUsed();
            mResponseBehavior.setLastUserName(mUsername);
            UUXLifeCycle.getInstance().setLoginTimedOut(false);

            final int status = response.code();
            // For a 409 or 410 handled as a success, this passes the server's errorReturnCode on
            // to the behavior.
            final int errorCode = getHydraErrorCode();
            // Read directly from the response header, separately from the token that
            // handleResponseCookies added to dataJson.
            final String q2token = response.headers().get("q2token");

            Bugsnag.leaveBreadcrumb("Successful Native Logon", new HashMap<String, Object>() {{
                put("Status", status);
                put("errorCode", errorCode);
            }}, BreadcrumbType.STATE);
            mResponseBehavior.onLoginSuccess(responseJSONObject, status, errorCode, q2token, cookie, mUsername);
        }
    }

    /**
     * True only when the context is an AppCompatActivity whose fragment tagged initial is a
     * visible LoginFragment; any other context gives false.
     */
    private boolean loginFragmentIsShowing() {
        boolean isShowing = false;
        if (mContext instanceof AppCompatActivity) {
            Fragment fragment = ((AppCompatActivity) mContext)
                            .getSupportFragmentManager()
                            .findFragmentByTag("initial");

            if (fragment instanceof LoginFragment && fragment.isVisible()) {
                isShowing = true;
            }
        }
        return isShowing;
    }

    /**
     * SocketTimeoutException is a subclass of IOException, so a timeout posts both the timeout
     * event and the network event. The combined check below then posts one failed-login event for
     * either case, and an HttpException posts its own failed-login event.
     */
    private void sendLoggingEvents(Call<ResponseBody> call, Throwable throwable) {

        Bugsnag.notify(throwable);

        if (throwable instanceof HttpException){
            ObserverBus.getInstance().postToDefault(new AppEvent("loginErrorTypeHttp", ((HttpException) throwable).message()));

            String errorMessage = mContext.getString(R.string._t_mob_login_network_error);
            ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(errorMessage));
        }

        if (throwable instanceof SocketTimeoutException) {
            UUXLifeCycle.getInstance().setLoginTimedOut(true);
            ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonUserTimeout", "Native logonUser call timed out. SocketTimeoutException: " + throwable.getMessage()));
        }

        if (throwable instanceof IOException) {
            ObserverBus.getInstance().postToDefault(new AppEvent("loginErrorTypeNetwork", throwable.getMessage()));
        }

        boolean isTimeoutOrIoException = ( (throwable instanceof SocketTimeoutException) || (throwable instanceof IOException) );

        if (isTimeoutOrIoException) {
            String errorMessage = mContext.getString(R.string._t_mob_login_network_error);
            ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(errorMessage));
        }

        // Posted in addition to the cases above whenever the page script has not finished loading,
        // whatever the error type.
        if (!UUXLifeCycle.getInstance().isJavascriptLoadedFully()) {
            ObserverBus.getInstance().postToDefault(new AppEvent("loginJavascriptNotYetLoaded", "Native logonUser failure while javascript has not loaded. Exception message: " + throwable.getMessage()));
        }
    }

    private void sendResponseError() {
        LoginResponseEntity decodedResponse = getDecodedResponse();
        String errorMessage = getErrorMessage(decodedResponse);

        Bugsnag.leaveBreadcrumb("Logon Error Response", new HashMap<String, Object>() {{
            put("decodedResponse", errorMessage);
        }}, BreadcrumbType.ERROR);

        // A 402 while the login screen is visible goes to the behavior's reauthentication flow
        // instead of producing a failed-login event.
        if (loginFragmentIsShowing() && mResponse != null && mResponse.code() == 402) {
            mResponseBehavior.reauthenticateCredentialsAfterPasswordChange(errorMessage);
        } else {
            ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(errorMessage));
        }

        if (decodedResponse != null) {
            final int errorReturnCode = decodedResponse.errorReturnCode;
            // The bounds are exclusive, so codes -198 through -78 count as invalid credentials.
            // For example, -100 is logged, while -77 and -199 are not.
            if (errorReturnCode < -77 && errorReturnCode > -199) {
                LoginTransaction transaction = new LoginTransaction()
                        .setSuccessful(false)
                        .setFailureReason("invalid credentials");

                // A behavior that is none of the three known types leaves the login method unset,
                // but the transaction is still finished.
                if (mResponseBehavior instanceof StandardLoginResponseBehavior) {
                    transaction.setLoginMethod("standard");
                    ObserverBus.getInstance().postToDefault(new AppEvent("loginErrorTypeInvalidCredsStandard", "Standard login failed due to invalid credentials"));
                } else if (mResponseBehavior instanceof PasscodeLoginResponseBehavior) {
                    transaction.setLoginMethod("passcode");
                    ObserverBus.getInstance().postToDefault(new AppEvent("loginErrorTypeInvalidCredsPin", "PIN login failed due to invalid credentials"));
                } else if (mResponseBehavior instanceof BiometricsLoginResponseBehavior) {
                    transaction.setLoginMethod("touchID");
                    ObserverBus.getInstance().postToDefault(new AppEvent("loginErrorTypeInvalidCredsTouch", "Touch login failed due to invalid credentials"));
                }
                transaction.finish();
            }
        }
    }

    /**
     * A missing initialUuxUrl key throws and is reported, leaving Settings.initialUuxUrl
     * unchanged. This includes the case where dataJson is the empty fallback object.
     */
    private void setInitialUuxUrl(JSONObject dataJson) {
        try {
            Settings.initialUuxUrl = dataJson.getString("initialUuxUrl");
        } catch (JSONException ex) {
            Log.d(TAG, "Exception getting initialUuxUrl from settings: " + ex.getMessage());
            Bugsnag.notify(ex);
        }
    }

    /**
     * JSONObject.get throws JSONException for a missing token key, and that exception propagates
     * to getLoginResponseData. ServiceBuilder's token is set only when the key exists.
     */
    private void setTokenFromResponseBodyIfAvailable(JSONObject dataJson) throws JSONException {
        CookieManager.getInstance().getCookie(Utils.constructUrl(mContext));

        if (dataJson.get("token") != null) {
            ServiceBuilder.setToken(dataJson.get("token").toString());
        }

    }

    /**
     * Called only for unsuccessful responses. Every call logs the code and posts an HTTP-error
     * event. Codes other than 409 and 410 also send the error and return true, so the success path
     * is skipped; 409 and 410 return false, so the caller processes them as a login success.
     */
    private boolean shouldHandleUnsuccessfulResponse() {

        Log.d("Auth", String.valueOf(mResponse.code()));

        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonUserHTTPError", "Native logonUser HTTP error: " + mResponse.code()));

        if (mResponse.code() != 409 && mResponse.code() != 410) {
            sendResponseError();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, Throwable throwable) {
            // only header names are recorded so cookies and tokens stay out of the breadcrumb
            Bugsnag.leaveBreadcrumb("Q2LoginResponseManager-failure:", new HashMap<String, Object>() {{
                put("RequestMethod",call.request().method());
                put("RequestUrl",call.request().url().toString());
                put("RequestHeaders",call.request().headers().names());
                put("RequestBody",call.request().body().toString());
            }} , BreadcrumbType.ERROR);

        // Logging events are posted before the behavior's own failure handling runs.
        sendLoggingEvents(call, throwable);
        mResponseBehavior.onFailure(call, throwable);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // The response is stored before the body is read because the helpers read this field
        // rather than their parameters. The body text is cleared so no earlier response's text is
        // reused.
        mResponse = response;
        mResponseBody = null;

        try {
            if (response.isSuccessful()) {
                // OkHttp's string() consumes the body stream, so the text is kept in mResponseBody
                // for every later decode.
                mResponseBody = response.body().string();
            } else {
                mResponseBody = response.errorBody().string();
            }
        } catch (IOException | NullPointerException e) {
            // A response without a body (null body()) leaves mResponseBody null as well.
            Log.d(TAG, "Exception getting response body: " + e.getMessage());
        }


        // An HTML page on a 403 is treated as a security block rather than a JSON login error. A
        // JSON 403 takes the standard path and is reported through sendResponseError.
        if (response.code() == 403 && mResponseBody != null &&  mResponseBody.contains("<!DOCTYPE html>")) {
            handleSecurityBlock(mResponseBody);
        } else {
            handleStandardArdentResponse(response, mResponseBody);
        }
    }
}
