/*
 * Checks the two banners the app lays over its screens, and that each one goes away when its close
 * control is tapped. The login notice comes from the stub bank server's state and is shown after
 * the activity resumes. The deposit tip is opened by a MrdcOpen event sent through the web page's
 * bridge interface. The test then resets the deposit validator singleton, because its state
 * outlives the activity.
 */
package com.q2.app.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.mrdc.MrdcValidator;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.module_interfaces.BaseExtension;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuickTipTest {

    @Test
    public void systemNotificationShowsOverTheLoginScreenUntilClosed() {
        // The controller is closed when the block ends, so each test gets a fresh activity.
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // Nothing is shown before the server has a notification to report.
            assertNull(activity.findViewById(R.id.dar_rate_element));

            // The carriage return and line feed are dropped and the space after them is kept. For
            // example, "Sunday\r\n from" is shown as "Sunday from".
            StubBankServer.state().systemNotification = "Online banking is closed on Sunday\r\n from 2 to 4 AM.";
            // The test relies on the pause and resume cycle to make the app read the new server
            // state.
            app.pause().resume();
            TestApp.await(() -> activity.findViewById(R.id.dar_rate_element) != null);
            TextView message = activity.findViewById(R.id.dar_rate_element);
            assertEquals("Online banking is closed on Sunday from 2 to 4 AM.", message.getText().toString());
            // The text color is the theme's quicktipTextColor string, parsed the same way the app
            // parses it.
            assertEquals(ColorParser.getColorFromColorString(Theme.getThemeColors(activity).quicktipTextColor), message.getCurrentTextColor());

            activity.findViewById(R.id.dar_close).performClick();
            // Closing removes the notification view rather than hiding it.
            assertNull(activity.findViewById(R.id.dar_rate_element));
        }
    }

    @Test
    public void depositTipShowsOnTheDepositScreenUntilClosed() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            // This is the interface the page calls, so the test sends the event the way the page
            // would, with "undefined" as the callback.
            BaseExtension throwEvent = (BaseExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__throwEvent");
            throwEvent.msg("{\"eventName\": \"MrdcOpen\"}", "undefined");
            // This runs the main-looper work posted within 300 ms of the event.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            TestApp.await(() -> activity.findViewById(R.id.tipArea) != null && activity.findViewById(R.id.tipArea).getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string._t_qt_rdc), ((TextView) activity.findViewById(R.id.tipText)).getText().toString());

            activity.findViewById(R.id.tipCloser).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Unlike the login notice, the tip area stays in the layout and is only set to GONE.
            assertEquals(View.GONE, activity.findViewById(R.id.tipArea).getVisibility());
            assertFalse(MrdcValidator.getInstance().isShowingQuickTip());
        } finally {
            ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(false));
            MrdcValidator.getInstance().resetValidatorInstance();
        }
    }
}
