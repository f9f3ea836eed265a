/*
 * Checks the analytics module through the lines it logs under its tag. At launch it opens a
 * session for ANONYMOUS. After sign-in it opens one for the visitor "ID1000-" plus the stub
 * server's id for the user, and records a login event in it. When lifecycle modules are told of
 * logout, its last logged line ends that session.
 */
package com.q2.pendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.web.ModulesExtensionTest;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The analytics module: one session per visitor, events tracked in it. */
@RunWith(RobolectricTestRunner.class)
public class PendoEntryPointTest {

    /**
     * Returns the message of every captured log record under that tag, in logging order, so the
     * last element is the newest line.
     */
    private static List<String> analytics() {
        return ShadowLog.getLogsForTag("Pendo").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void theSessionFollowsTheUserAndHoldsTheLoginEvent() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            assertTrue(analytics().contains("session started for ANONYMOUS / 1000"));

            ModulesExtensionTest.signIn(app.get(), "demo", "demo1234");
            // Example: if the stub server gives "demo" the id 42, the visitor is "ID1000-42" and
            // the expected line reads "session started for ID1000-42 / 1000".
            String visitor = "ID1000-" + StubBankServer.state().user("demo").id;
            assertTrue(analytics().contains("session started for " + visitor + " / 1000"));
            assertTrue(analytics().stream().anyMatch(log -> log.startsWith(visitor + " / 1000: login {")));

            // what logging off tells the lifecycle modules
            SdkModuleStore.INSTANCE.lifeCycleModuleOnLogout();
            List<String> logs = analytics();
            // Only the final line is checked, so ending the session must be the last thing logged
            // after the logout call.
            assertEquals("session ended for " + visitor, logs.get(logs.size() - 1));
        }
    }
}
