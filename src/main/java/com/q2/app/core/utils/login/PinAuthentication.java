package com.q2.app.core.utils.login;

import android.content.Context;

import com.google.gson.JsonObject;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.managers.login.LoginManager;
import com.q2.app.core.managers.login.response.PasscodeLoginResponseBehavior;
import com.q2.app.core.utils.SecureStorage;

import org.json.JSONObject;

/**
 * PIN enrollment: checks the user's credentials with the server, stores the chosen PIN with them
 * under "4DP", and then lets the login that the credential check made go on.
 */
public class PinAuthentication {

    /**
     * Must equal the key LoginPinView reads the entry from. Each class declares it separately.
     */
    private static final String PIN_KEY = "4DP";

    /**
     * The successful logon response of the credential check, kept by setLoginData until
     * enrollment finishes and proceedWithLogin hands it on.
     */
    private static JSONObject sLoginData;
    /**
     * These fields are static, so the login data is shared by all instances and outlives them. A
     * later setLoginData overwrites it.
     */
    private static int sStatus;
    private static int sErrorReturnCode;
    private static String sQ2Token;
    private static String sCookies;

    private Context context;

    public PinAuthentication(Context context) {
        this.context = context;
    }

    /**
     * The response goes to the passcode behavior in enrollment mode: on success it stores the
     * login data here and opens the PIN capture, also when the check follows a password change.
     */
    public void verifyAccount(String username, String password, boolean passwordReset, String pin) {
        // The true argument selects the enrollment handling described above.
        PasscodeLoginResponseBehavior responseBehavior = new PasscodeLoginResponseBehavior(context, true);
        new LoginManager(context, responseBehavior, username, password).loginUser();
    }

    /**
     * Stores the PIN with the credentials that the credential check used, in the format the web
     * keychain writes as well.
     */
    public void storePin(String pin) {
        // The holder must still carry the user name and password of the credential check when the
        // PIN is chosen, or they will not be stored with it.
        UserCredentialsHolder credentialsHolder = UserCredentialsHolder.getInstance();
        JsonObject json = new JsonObject();
        // LoginPinView reads these field names back, so both sides must use the same names.
        json.addProperty("pewpewboopbeep", credentialsHolder.getUsername());
        json.addProperty("bopbeepboop", credentialsHolder.getPassword());
        json.addProperty("com.q2.app.core.utils.login.pin", pin);
        new SecureStorage(context).save(PIN_KEY, json.toString());
        // Set after the save, so the holder's PIN is always the one just stored.
        credentialsHolder.setPIN(pin);
    }

    public static void setLoginData(JSONObject loginData, int status, int errorReturnCode, String q2Token, String cookies) {
        sLoginData = loginData;
        sStatus = status;
        sErrorReturnCode = errorReturnCode;
        sQ2Token = q2Token;
        sCookies = cookies;
    }

    /**
     * Posts the stored login as the sticky login success, as the other login methods do.
     */
    public static void proceedWithLogin() {
        // The user name comes from the holder at the time of this call, not from when setLoginData
        // ran. Called before any setLoginData, this posts null data and zero codes.
        ObserverBus.getInstance().postStickyToDefault(new LoginEvent(LoginEvent.LoginAction.SUCCESS,
                sLoginData,
                sStatus,
                sErrorReturnCode,
                sQ2Token,
                sCookies,
                UserCredentialsHolder.getInstance().getUsername()));
    }
}
