/*
 * Checks that each server refusal code on a password login shows its own string resource in the
 * login screen's error view.
 */
package com.q2.app.core.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {

    /**
     * Clears the error first so the wait below sees this attempt's refusal and not the text left
     * by the previous one.
     */
    private static String refusalShown(MainActivity activity, String user, String password) {
        TextView error = activity.findViewById(R.id.login_main_error_login);
        error.setText("");
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_main_btn_sign_in).performClick();
        TestApp.await(() -> error.isShown() && error.getText().length() > 0);
        return error.getText().toString();
    }

    @Test
    public void theServersErrorCodesShowTheirOwnTextsOnTheLoginScreen() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // After this change the old password for that user is refused with a different code
            // from a plain wrong password.
            StubBankServer.state().changePassword("alex", "alex5678");

            // A wrong password gives hydra_100, while the old password after a change gives
            // hydra_101.
            assertEquals(activity.getString(R.string.hydra_100), refusalShown(activity, "demo", "wrong"));
            assertEquals(activity.getString(R.string.hydra_101), refusalShown(activity, "alex", "alex1234"));
        }
    }
}
