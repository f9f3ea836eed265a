package com.q2.app.core.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.PINValidatedEvent;
import com.q2.app.core.events.login.PinLoginFailureEvent;
import com.q2.app.core.events.login.ShowPinCodeKeyboardEvent;
import com.q2.app.core.events.login.ShowStandardLoginEvent;
import com.q2.app.core.ui.LoginFragment;
import com.q2.app.core.utils.PINLockoutManager;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.login.UserCredentialsHolder;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login form for a user with a stored PIN: the four digits are checked against the "4DP"
 * entry, and a match logs in with the credentials stored with it. Failures count towards the PIN
 * lockout; once locked, the password form takes over.
 */
public class LoginPinView extends LoginView {
    /**
     * Must equal PinAuthentication's key for the stored entry.
     */
    private static final String PIN_KEY = "4DP";
    private static final int PIN_LENGTH = 4;

    private EditText mPinCode;

    public LoginPinView(Activity activity, LoginFragment loginFragment, JSONObject settings) {
        super(activity);
        setData(loginFragment, settings);
    }

    @Override
    public View Bind(LayoutInflater inflater, ViewGroup container) {
        View view = super.Bind(inflater, container);
        mPinCode = view.findViewById(R.id.login_main_pin_code);
        mPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation fires only when exactly four characters are present.
                if (editable.length() == PIN_LENGTH) {
                    String pin = editable.toString();
                    // Clearing before validating makes the next digits start a new attempt. The
                    // clear calls this listener again with length 0, which does nothing.
                    editable.clear();
                    validatePin(pin);
                }
            }
        });
        return view;
    }

    @Subscribe
    public void onShowPinCodeKeyboard(ShowPinCodeKeyboardEvent event) {
        // While locked, the keyboard stays hidden.
        if (PINLockoutManager.getInstance(mActivity).isPINFeatureLocked()) {
            return;
        }
        mPinCode.requestFocus();
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(mPinCode, InputMethodManager.SHOW_IMPLICIT);
    }

    private void validatePin(String pin) {
        PINLockoutManager lockoutManager = PINLockoutManager.getInstance(mActivity);
        // When already locked, the check is skipped and the locked path runs, so no further
        // attempts are counted.
        if (!lockoutManager.isPINFeatureLocked()) {
            JSONObject stored = getStoredPinData(pin);
            // A missing entry counts as a failure. optString gives "" for a missing field, which
            // never equals a four-digit PIN.
            if (stored != null && pin.equals(stored.optString("com.q2.app.core.utils.login.pin"))) {
                UserCredentialsHolder.getInstance().setPIN(pin);
                ObserverBus.getInstance().postToDefault(new PINValidatedEvent(pin));
                // Uses the same path as the password form, so the device-security block check also
                // applies to PIN logins.
                login(stored.optString("pewpewboopbeep"), stored.optString("bopbeepboop"));
                return;
            }

            // E.g. the third wrong PIN brings the count to 3, which locks. The code then falls
            // through to the password form.
            lockoutManager.addFailedLoginAttempt();
            if (!lockoutManager.isPINFeatureLocked()) {
                ObserverBus.getInstance().postToDefault(
                        new PinLoginFailureEvent(mActivity.getString(R.string._t_mob_login_passcode_invalid)));
                return;
            }
        }

        // Locked: the password form replaces this one first, so that it is the one that shows the
        // failure.
        ObserverBus.getInstance().postToDefault(new ShowStandardLoginEvent());
        ObserverBus.getInstance().postToDefault(
                new PinLoginFailureEvent(mActivity.getString(R.string._t_mob_login_passcode_limits_exceeded)));
    }

    /**
     * The stored {user, password, PIN} entry, or null if there is none or it cannot be read. The
     * PIN is also the salt of entries written by the old store.
     */
    private JSONObject getStoredPinData(String pin) {
        // A wrong PIN can yield null or unreadable text here. Both count as a failed attempt.
        String value = new SecureStorage(mActivity).get(PIN_KEY, pin);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
