package com.q2.app.core.views;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.login.RememberUserEvent;
import com.q2.app.core.sdks.easysol.EasyManager;
import com.q2.app.core.sdks.easysol.usecase.BlockUserUseCase;
import com.q2.app.core.ui.LoginFragment;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.q2_utils.threading.UseCase;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The login form that LoginFragment shows: inflates the login layout, signs in through
 * LoginFragment.doLogin and fills in the last user name when "remember me" was checked.
 */
public class LoginView {
    /**
     * Default preference holding the "remember me" choice of the last successful login.
     */
    private static final String REMEMBER_USER = "rememberUser";

    /**
     * Protected so subclasses such as LoginPinView can reach the activity and the fragment.
     */
    protected Activity mActivity;
    protected LoginFragment mLoginFragment;
    public EditText username;
    private EditText mPassword;
    private CheckBox mRememberMe;
    private TextView mErrorView;

    public LoginView(Activity activity) {
        mActivity = activity;
    }

    public void setData(LoginFragment loginFragment, JSONObject settings) {
        mLoginFragment = loginFragment;
    }

    public View Bind(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = view.findViewById(R.id.username);
        mPassword = view.findViewById(R.id.password);
        mRememberMe = view.findViewById(R.id.rememberme);
        mErrorView = view.findViewById(R.id.login_main_error_login);
        // The button goes through signIn, which checks for empty fields. Subclasses call login
        // directly.
        view.findViewById(R.id.login_main_btn_sign_in).setOnClickListener(v -> signIn());

        // Subscribed only while the form is on screen, so a form that has been replaced gets no
        // more events.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Checked first, so attaching the view again does not register it twice.
                if (!ObserverBus.getInstance().isRegisteredToDefault(LoginView.this)) {
                    ObserverBus.getInstance().registerToDefault(LoginView.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // After detaching, this form receives no more events such as RememberUserEvent.
                ObserverBus.getInstance().unregisterFromDefault(LoginView.this);
            }
        });
        return view;
    }

    /**
     * The last user name that logged in, if "remember me" was checked then; otherwise null.
     */
    public String getLastUserName() {
        // Defaults to false, so nothing is filled in until a login has been made with "remember
        // me" checked.
        if (!PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(REMEMBER_USER, false)) {
            return null;
        }
        // The flag decides, even if a user name is still stored.
        return new SecureStorage(mActivity).get(StorageKeys.LAST_USERNAME);
    }

    /**
     * Fills in the remembered user name, unless something has been typed already.
     */
    public void setUser() {
        String lastUserName = getLastUserName();
        // Text the user has already typed is never overwritten.
        if (lastUserName != null && username.getText().toString().isEmpty()) {
            username.setText(lastUserName);
            // Ticks the box so the remembered choice shows and is saved again at the next login.
            mRememberMe.setChecked(true);
        }
    }

    /**
     * Posted on every successful login: keeps the state of the checkbox for the next start.
     */
    @Subscribe
    public void onRememberUser(RememberUserEvent event) {
        // Saves the checkbox state as it is when the event arrives, not when it was last toggled.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean(REMEMBER_USER, mRememberMe.isChecked())
                .apply();
    }

    private void signIn() {
        // getCurrentFocus is null when no view has focus. Then there is no keyboard to hide.
        View focused = mActivity.getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }

        String user = username.getText().toString();
        String pass = mPassword.getText().toString();
        // Both fields must be non-empty; otherwise no request is made and the required-credentials
        // error is shown.
        if (user.isEmpty() || pass.isEmpty()) {
            mErrorView.setText(R.string._t_mob_android_login_credentials_required);
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }
        login(user, pass);
    }

    /**
     * Logs in through the fragment unless the device-security check blocks the user; a blocked
     * user gets the block event, which the fragment shows.
     */
    protected void login(final String user, final String pass) {
        // The indicator turns on before the check. onError turns it off. On success it stays on
        // for doLogin or the block event.
        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(true));
        EasyManager.getInstance(mActivity).shouldEasySolutionsBlockLogin(user,
                new UseCase.UseCaseCallback<BlockUserUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(BlockUserUseCase.ResponseValue response) {
                        if (response.isBlocked()) {
                            EasyManager.getInstance(mActivity).blockUserEvent(user);
                        } else {
                            // The user name and password are the ones captured when login was
                            // called.
                            mLoginFragment.doLogin(user, pass);
                        }
                    }

                    @Override
                    public void onError() {
                        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
                    }
                });
    }
}
