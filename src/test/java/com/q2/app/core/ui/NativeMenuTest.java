/*
 * Feeds the page's drawer menu to the app through the JavaScript interfaces registered on
 * WebFragment.mWebView, then checks the rows, taps, badges and drawer state. The __container__menu
 * interface receives MENU together with CALLBACK. A tap answers by evaluating a script that calls
 * CALLBACK with a JSON string, and assertAnswered rebuilds that script to compare it. Page events
 * come in through __container__throwEvent, and each call needs a main looper idle before its
 * effect shows. The menu stays on the bus as a sticky DrawerEvent, which the After method removes.
 */
package com.q2.app.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.online.WebFragment;
import com.q2.module_interfaces.BaseExtension;
import com.q2.q2_ui_components.widgets.q2drawer.Q2DrawerItem;
import com.q2.q2_ui_components.widgets.q2drawer.Q2DrawerItemGroup;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The page's native menu in the drawer: filled, tapped, badged, opened and closed. */
@RunWith(RobolectricTestRunner.class)
public class NativeMenuTest {
    /**
     * The app puts this text verbatim into the script it evaluates, which lets assertAnswered
     * rebuild the expected script from it.
     */
    private static final String CALLBACK = "function (data) { window.goToMenu(data[\"nodeId\"], data[\"parentNodeId\"]); }";
    /**
     * Of seven top-level items, five become rows: Thumb and Hidden drop out. In the group, the
     * deviceBitFlag 2 child drops at the default screen size, leaving Pay a bill. The empty-titled
     * logoff item takes its title from a string resource.
     */
    private static final String MENU = "{\"action\": \"ADD\", \"drawerItems\": ["
            + "{\"displayText\": \"Accounts\", \"nodeId\": 1, \"icon\": \"&#xe800;\", \"route\": \"landingPage\", \"deviceBitFlag\": 6},"
            + "{\"displayText\": \"Messages\", \"nodeId\": 2, \"route\": \"messageCenter\", \"unreadCount\": 3},"
            + "{\"displayText\": \"Bills &amp; Transfers\", \"nodeId\": 3, \"children\": ["
            + "  {\"displayText\": \"Pay a bill\", \"nodeId\": 4, \"parentNodeId\": 3, \"route\": \"billPay\"},"
            + "  {\"displayText\": \"Tablet only\", \"nodeId\": 5, \"parentNodeId\": 3, \"route\": \"tablet\", \"deviceBitFlag\": 2}]},"
            + "{\"displayText\": \"Deposit\", \"nodeId\": 6, \"route\": \"mrdc\"},"
            + "{\"displayText\": \"Thumb\", \"nodeId\": 7, \"route\": \"thumb\", \"navigationTypeShortName\": \"mobilethumbbar\"},"
            + "{\"displayText\": \"Hidden\", \"nodeId\": 8, \"route\": \"hidden\", \"cssClass\": \"x hidden-android-container\"},"
            + "{\"displayText\": \"\", \"nodeId\": 9, \"route\": \"logoff\"}]}";

    /**
     * Filled by onLoginEvent only while this instance is registered on the default bus.
     */
    private final List<LoginEvent> loginEvents = new ArrayList<>();

    @After
    public void forgetTheMenu() {
        // The sticky event outlives the activity, so removing it keeps a later launch from
        // receiving this menu.
        ObserverBus.getInstance().removeStickEventFromDefault(DrawerEvent.class);
    }

    @Test
    public void pageMenuFillsTheDrawerAndTapsAnswerThePage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // Calls the interface directly, as page JavaScript would; idling the main looper runs
            // the posted work that builds the rows.
            extension("__container__menu").msg(MENU, CALLBACK);
            ShadowLooper.idleMainLooper();

            ViewGroup rows = activity.findViewById(R.id.itemList);
            assertEquals(5, rows.getChildCount());
            Q2DrawerItem accounts = (Q2DrawerItem) rows.getChildAt(0);
            assertEquals("Accounts", accounts.getTitle().getText().toString());
            // The HTML character reference in the icon field is decoded to the single character
            // U+E800.
            assertEquals("\ue800", accounts.getIconImg().getText().toString());
            // With no unreadCount the badge is invisible rather than gone, while Messages' count
            // of 3 shows.
            assertEquals(View.INVISIBLE, accounts.getBadge().getVisibility());
            Q2DrawerItem messages = (Q2DrawerItem) rows.getChildAt(1);
            assertEquals("3", messages.getBadge().getText().toString());
            assertEquals(View.VISIBLE, messages.getBadge().getVisibility());
            Q2DrawerItemGroup group = (Q2DrawerItemGroup) rows.getChildAt(2);
            // The &amp; reference in displayText is decoded for display.
            assertEquals("Bills & Transfers", group.getParentTitle().getText().toString());
            assertEquals(1, group.getChildren().size());
            assertEquals("Pay a bill", group.getChildren().get(0).getTitle().getText().toString());
            Q2DrawerItem logoff = (Q2DrawerItem) rows.getChildAt(4);
            assertEquals(activity.getString(R.string._t_sidebar_buttons_button2), logoff.getTitle().getText().toString());

            // A page item answers the page's callback with its node ids.
            group.getChildren().get(0).select();
            ShadowLooper.idleMainLooper();
            // The answer carries nodeId 4 and parentNodeId 3, as given in MENU.
            assertAnswered("{ \"nodeId\": 4, \"parentNodeId\": 3 }");

            // A module route is opened through the page's module loader.
            ((Q2DrawerItem) rows.getChildAt(3)).select();
            ShadowLooper.idleMainLooper();
            // Only the start of the script is checked, not the arguments that follow the route.
            assertTrue(lastScript().startsWith("__MOB.modules.open(\"mrdc\","));

            // Log off is announced to the app and answered with the logoff route.
            ObserverBus.getInstance().registerToDefault(this);
            // Unregistering in finally keeps a failing select from leaving this instance
            // subscribed to the shared bus.
            try {
                logoff.select();
                ShadowLooper.idleMainLooper();
            } finally {
                ObserverBus.getInstance().unregisterFromDefault(this);
            }
            // Only the first recorded event is checked, and it must be LOGGEDOFF.
            assertEquals(LoginEvent.LoginAction.LOGGEDOFF, loginEvents.get(0).getAction());
            assertAnswered("{ \"route\": \"logoff\" }");
        }
    }

    @Test
    public void unreadCountAndMenuOpenCloseComeFromThePageEvents() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
            extension("__container__menu").msg(MENU, CALLBACK);
            BaseExtension throwEvent = extension("__container__throwEvent");
            ShadowLooper.idleMainLooper();
            Q2DrawerItem messages = (Q2DrawerItem) ((ViewGroup) activity.findViewById(R.id.itemList)).getChildAt(1);

            // The data field carries the new count for the Messages badge.
            throwEvent.msg("{\"eventName\": \"UpdateUnreadCount\", \"data\": 12}", "undefined");
            ShadowLooper.idleMainLooper();
            assertEquals("12", messages.getBadge().getText().toString());
            throwEvent.msg("{\"eventName\": \"UpdateUnreadCount\", \"data\": 0}", "undefined");
            ShadowLooper.idleMainLooper();
            // A count of 0 hides the badge instead of showing 0.
            assertEquals(View.INVISIBLE, messages.getBadge().getVisibility());

            throwEvent.msg("{\"eventName\": \"MenuOpened\"}", "undefined");
            // Opening and closing are animated, so each state is checked only after settle.
            settle(drawerLayout);
            assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
            throwEvent.msg("{\"eventName\": \"MenuClosed\"}", "undefined");
            settle(drawerLayout);
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void onTabletsTheFlagsShowTabletItemsAndThumbAndHiddenItemsStayOut() {
        // Runs at the large qualifier without launching an activity, so only the item's display
        // rule is exercised.
        Context context = RuntimeEnvironment.getApplication();
        // At this size flags 2 and 6 and a missing flag display, while 4 does not. The thumb-bar
        // type drops out in this mixed-case spelling as well as MENU's lowercase one, and the
        // hidden-android-container class drops the item.
        assertTrue(item("{\"deviceBitFlag\": 2}").shouldDisplayOnMobileMenu(context));
        assertTrue(item("{\"deviceBitFlag\": 6}").shouldDisplayOnMobileMenu(context));
        assertTrue(item("{}").shouldDisplayOnMobileMenu(context));
        assertFalse(item("{\"deviceBitFlag\": 4}").shouldDisplayOnMobileMenu(context));
        assertFalse(item("{\"navigationTypeShortName\": \"MobileThumbBar\"}").shouldDisplayOnMobileMenu(context));
        assertFalse(item("{\"cssClass\": \"hidden-android-container\"}").shouldDisplayOnMobileMenu(context));
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        loginEvents.add(event);
    }

    /** Lets the slide animation run to its end, as the frames drawn on a device would. */
    private static void settle(DrawerLayout drawerLayout) {
        // A second of looper time covers the slide; computeScroll then takes a step as a drawn
        // frame would, and the last idle runs whatever that posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    private static DrawerItem item(String json) {
        // Gson sets only the fields present in the JSON, so each check varies one field and leaves
        // the rest at their defaults.
        return new Gson().fromJson(json, DrawerItem.class);
    }

    private static BaseExtension extension(String name) {
        // Returns the object the app registered under that name; the cast requires it to be a
        // BaseExtension.
        return (BaseExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface(name);
    }

    private static String lastScript() {
        return shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript();
    }

    private static void assertAnswered(String answer) {
        // Rebuilds the exact script the app evaluates: CALLBACK held in a variable and called with
        // the answer quoted as a JSON string, so any change in spacing or quoting fails the
        // comparison.
        assertEquals("(function() { var callback = " + CALLBACK + ";callback(" + JSONObject.quote(answer) + ");})()", lastScript());
    }
}
