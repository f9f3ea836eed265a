/*
 * Checks the app's default event bus through the ObserverBus wrapper. A plain post reaches only
 * the subscribers registered at that moment and leaves no sticky copy. A sticky post is kept:
 * subscriber methods marked sticky get it when they register, until that exact event object is
 * removed. Both tests share the one bus instance, so the after-method drops any sticky LoginEvent
 * before the next test.
 */
package com.q2.app.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.q2.app.core.events.login.LoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObserverBusTest {
    /**
     * A process-wide singleton, so anything one test leaves on it is seen by the next.
     */
    private final ObserverBus bus = ObserverBus.getInstance();

    /**
     * Its method is not sticky, so it only records events posted while it is registered.
     */
    public static class LoginListener {
        final List<LoginEvent> received = new ArrayList<>();

        @Subscribe
        public void onLoginEvent(LoginEvent event) {
            received.add(event);
        }
    }

    /**
     * Same recording, but sticky = true makes the bus hand it the stored sticky LoginEvent as soon
     * as it registers.
     */
    public static class StickyLoginListener {
        final List<LoginEvent> received = new ArrayList<>();

        @Subscribe(sticky = true)
        public void onLoginEvent(LoginEvent event) {
            received.add(event);
        }
    }

    @After
    public void clearStickyEvents() {
        // Removes by class, so this works whether or not the test left a sticky event.
        bus.removeStickEventFromDefault(LoginEvent.class);
    }

    @Test
    public void plainEventsReachOnlyRegisteredSubscribersAndDoNotStick() {
        LoginListener listener = new LoginListener();
        bus.registerToDefault(listener);
        assertTrue(bus.isRegisteredToDefault(listener));

        LoginEvent failed = new LoginEvent(LoginEvent.LoginAction.FAILED);
        bus.postToDefault(failed);
        bus.unregisterFromDefault(listener);
        // Posted after unregistering, so the list must hold only the FAILED event.
        bus.postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF));

        assertFalse(bus.isRegisteredToDefault(listener));
        assertEquals(Collections.singletonList(failed), listener.received);
        // A plain post stores nothing for later subscribers.
        assertNull(bus.getStickyEventFromDefault(LoginEvent.class));
    }

    @Test
    public void stickyEventReachesCurrentAndLaterSubscribersUntilRemoved() throws Exception {
        LoginListener current = new LoginListener();
        bus.registerToDefault(current);
        LoginEvent success = new LoginEvent(LoginEvent.LoginAction.SUCCESS, new JSONObject("{\"data\":{}}"), 200, 0,
                "token", "session=1", "alice");
        bus.postStickyToDefault(success);
        bus.unregisterFromDefault(current);
        // The non-sticky listener was registered at post time, so it received the event exactly
        // once.
        assertEquals(Collections.singletonList(success), current.received);

        StickyLoginListener late = new StickyLoginListener();
        // Registering and unregistering at once still delivers the event, because a sticky
        // subscriber gets it during registration itself.
        bus.registerToDefault(late);
        bus.unregisterFromDefault(late);
        assertEquals(Collections.singletonList(success), late.received);
        assertSame(success, bus.getStickyEventFromDefault(LoginEvent.class));

        // A different SUCCESS event is not the stored one, so nothing is removed and the call
        // returns false.
        assertFalse(bus.removeStickEventFromDefault(new LoginEvent(LoginEvent.LoginAction.SUCCESS)));
        // The cast to Object picks the overload that removes this exact event, not the one that
        // removes by class.
        assertTrue(bus.removeStickEventFromDefault((Object) success));
        assertNull(bus.getStickyEventFromDefault(LoginEvent.class));

        StickyLoginListener afterRemoval = new StickyLoginListener();
        bus.registerToDefault(afterRemoval);
        bus.unregisterFromDefault(afterRemoval);
        // Once the event is removed, registering delivers nothing.
        assertTrue(afterRemoval.received.isEmpty());
    }
}
