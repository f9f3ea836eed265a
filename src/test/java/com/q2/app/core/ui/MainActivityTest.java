/*
 * Launches MainActivity and checks that the user name field, password field and sign-in button are
 * on screen at start; isShown requires each view and all its ancestors to be visible.
 */
package com.q2.app.core.ui;

import static org.junit.Assert.assertTrue;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void appStartsOnTheLoginScreen() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            assertTrue(activity.findViewById(R.id.username).isShown());
            assertTrue(activity.findViewById(R.id.password).isShown());
            assertTrue(activity.findViewById(R.id.login_main_btn_sign_in).isShown());
        }
    }
}
