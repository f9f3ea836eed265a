/*
 * Handles biometric login. It checks whether the device can use biometrics, stores, reads,
 * migrates and removes a username and password pair in SecureStorage, and starts a LoginManager
 * login whose response is handled by BiometricsLoginResponseBehavior. The key store, key generator
 * and cipher are copied from MainActivity.mInstance at construction, so that instance must already
 * exist. The pair lives under "pewpewboopbeep" and "bopbeepboop", and getTouchUserInfo moves any
 * pair found under the older "userid"/"password" keys into them before reading.
 */
package com.q2.app.core.utils.login;

import android.content.Context;

import androidx.biometric.BiometricManager;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.managers.login.LoginManager;
import com.q2.app.core.managers.login.response.BiometricsLoginResponseBehavior;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.SecureStorage;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class BiometricsAuthentication {

    private static final String TAG = "TouchIdAuthentication";
    private Context context;
    
    private Cipher mCipher;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private final String KEY_NAME = "mobrules";

    public BiometricsAuthentication(Context context) {
        this.context = context;

        // In a new instance these fields are always null, so each check copies from
        // MainActivity.mInstance; a null mInstance throws NullPointerException here.
        if (mKeyStore == null) {
            mKeyStore = MainActivity.mInstance.mKeyStore;
        }

        if (mKeyGenerator == null) {
            mKeyGenerator = MainActivity.mInstance.mKeyGenerator;
        }

        if (mCipher == null) {
            mCipher = MainActivity.mInstance.mCipher;
        }
    }

    public void verifyAccountAndLogin(String un, String pw) {
        Bugsnag.leaveBreadcrumb("Biometrics login", new HashMap<>(), BreadcrumbType.STATE);
        // The false flag marks a normal biometric login, while the enrollment method below passes
        // true; otherwise both start the same LoginManager login.
        BiometricsLoginResponseBehavior responseBehavior = new BiometricsLoginResponseBehavior(context, false);
        new LoginManager(context, responseBehavior, un, pw).loginUser();
    }

    public void verifyAccountAndLoginOnEnrollment(String un, String pw) {
        Bugsnag.leaveBreadcrumb("Biometrics login  Enrollment", new HashMap<>(), BreadcrumbType.STATE);
        BiometricsLoginResponseBehavior responseBehavior = new BiometricsLoginResponseBehavior(context, true);
        new LoginManager(context, responseBehavior, un, pw).loginUser();
    }

    public Boolean deviceSupportsBiometrics() {
        BiometricManager mBiometricManager = BiometricManager.from(context);
        // Hardware with no enrolled biometrics still counts as supported; any other
        // canAuthenticate result, such as no hardware, gives false.
        return mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS || mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    // Return string array of biometrics credentials stored securely
    // e.g. { username, password }
    public ArrayList<String> getTouchUserInfo() {
        SecureStorage ss = new SecureStorage(context);

        ArrayList<String> touchCredsArray = new ArrayList<>();
        // Migration happens only when the old "userid" key exists. Both old values must be
        // non-null before the pair is rewritten and the old keys are deleted; otherwise the old
        // keys stay.
        if (ss.exists("userid")) { // Migrate credentials stored under the old keys.
            String un = ss.get("userid", "13240438324890234893248905602384203482048239482304");
            String pw = ss.get("password", "13240438324890234893248905602384203482048239482304");

            if (un != null && pw != null) {
                storeAuthenticatedTouchUser(un, pw);
                ss.delete("userid");
                ss.delete("password");
            }
        }

        // The list holds [username, password] when a username is stored and is empty otherwise;
        // the password entry is added without checking that its own key exists.
        if(ss.exists("pewpewboopbeep")) {
            touchCredsArray.add(ss.get("pewpewboopbeep", "13240438324890234893248905602384203482048239482304"));
            touchCredsArray.add(ss.get("bopbeepboop", "13240438324890234893248905602384203482048239482304"));
        }
        return touchCredsArray;
    }

    public void storeAuthenticatedTouchUser(String username, String password) {
        SecureStorage ss = new SecureStorage(context);
        // Overwrites any earlier pair; the same second argument is passed here as in the reads in
        // getTouchUserInfo.
        ss.saveSecureValue("pewpewboopbeep", "13240438324890234893248905602384203482048239482304", username);
        ss.saveSecureValue("bopbeepboop", "13240438324890234893248905602384203482048239482304",password);
    }

    // Clear biometric credentials from secure storage
    public void removeAuthenticatedTouchUser() {
        SecureStorage ss = new SecureStorage(context);
        // Removes only the current keys; an unmigrated "userid"/"password" pair stays in storage.
        ss.delete("pewpewboopbeep");
        ss.delete("bopbeepboop");
    }
}
