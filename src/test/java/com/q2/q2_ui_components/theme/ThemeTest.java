/*
 * Tests of the theme code. They cover ColorParser's parsing and its fallback to white, the bundled
 * default AppColors, and downloading a theme with Theme.updateThemeColors from a local HttpServer
 * or StubBankServer, then reading it back from storage. They also check that the SetTheme web
 * event recolours MainActivity and that ButtonTheme builds state-list backgrounds. update() turns
 * the theme callback into an Outcome by polling the main looper, and drawnColour renders a view
 * into a bitmap so the NATIVE graphics test sees colours as drawn.
 */
package com.q2.q2_ui_components.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.widget.Button;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.ui.login.LoginBackgroundImageManager;
import com.q2.app.core.utils.SystemUtils;
import com.q2.module_interfaces.BaseExtension;
import com.q2.q2_ui_components.R;
import com.q2.q2_ui_components.utils.ButtonTheme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.q2_ui_components.widgets.q2quickview.Q2QuickView;
import com.q2.stubserver.StubBankServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Android state attribute ids, combined into state sets to look up entries in a
     * StateListDrawable.
     */
    private static final int ENABLED = android.R.attr.state_enabled;
    private static final int PRESSED = android.R.attr.state_pressed;
    private static final int FOCUSED = android.R.attr.state_focused;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colorStringsParseAndBadOnesFallBackToWhite() {
        // Six hex digits get an opaque alpha: #3366cc becomes 0xFF3366CC.
        assertEquals(0xFF3366CC, ColorParser.getColorFromColorString("#3366cc"));
        // Eight hex digits keep their own alpha, here 0x80.
        assertEquals(0x80FF0000, ColorParser.getColorFromColorString("#80ff0000"));
        assertEquals(Color.WHITE, ColorParser.getColorFromColorString("not-a-color"));
        assertEquals(Color.WHITE, ColorParser.getColorFromColorString(null));
        // "#12" is not a valid colour, so the drawable falls back to white.
        assertEquals(Color.WHITE, ColorParser.getDrawableFromColorString("#12").getColor());
        // A bad border colour does not affect the fill, which stays black.
        GradientDrawable bordered = ColorParser.getDrawableWithBorderFromColorString("#000000", "bad", 2);
        assertEquals(Color.BLACK, bordered.getColor().getDefaultColor());
        assertEquals(Color.WHITE, ColorParser.getDrawableWithBorderFromColorString("bad", "#000000", 2).getColor().getDefaultColor());
    }

    @Test
    public void withNothingStoredTheBundledColourResourcesApply() {
        // With no theme stored, the values come from the app's colour resources.
        AppColors colors = Theme.getThemeColors(context);
        assertEquals("#1f4e79", colors.menuBackground);
        assertEquals("#ffe082", colors.menuChildPressTextColor);
        assertEquals("#222e7d32", colors.submitButtonDisabledColor); // alpha other than ff is kept
        // A colour with no resource behind it stays null.
        assertNull(colors.primaryButtonColor);

        // The quick view takes these colours; its close button falls back to the submit colour.
        Q2QuickView quickView = new Q2QuickView(context);
        quickView.setTheme(colors);
        Button close = quickView.findViewById(R.id.quick_view_close_btn);
        // The close button's text takes the submit colour #2e7d32, the same colour as the disabled
        // submit colour without its 22 alpha.
        assertEquals(Color.parseColor("#2e7d32"), close.getCurrentTextColor());
    }

    @Test
    public void downloadedThemeIsCleanedUpStoredAndReadBack() throws Exception {
        // The theme mixes short hex, rgba(), transparent, a trailing !important and an unparseable
        // value; the assertions below show how each is cleaned up.
        String json = "{\"themevars\": {"
                + "\"app-authBtnPrimaryBg\": \"#abc\","
                + "\"app-btnDefaultBg\": \"rgba(255, 0, 0, 0.5)\","
                + "\"app-navBgColor\": \"transparent\","
                + "\"app-navHoverBg\": \"#123456 !important\","
                + "\"app-navTextColor\": \"not-a-color\","
                + "\"app-navHoverTextColor\": \"#111111\","
                + "\"app-navChildMenuHoverTextColor\": \"#222222\""
                + "}, \"palettevars\": {\"uux-color-primary\": \"#2e7d32\"}}";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each path is answered with status 200, the exact byte length and its fixed body, so one
        // server serves both the theme and the non-theme page.
        for (String[] page : new String[][] {{"/theme.json", json}, {"/down.html", "<html>Down for maintenance</html>"}}) {
            server.createContext(page[0], exchange -> {
                byte[] body = page[1].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A failed download passes on the stored colours, here the bundled ones.
            Outcome failed = update("missing", base + "/missing.json");
            // success is false because the failure callback ran, which still hands back the stored
            // colours.
            assertEquals(false, failed.success);
            assertEquals("#1f4e79", failed.colors.menuBackground);
            // So does a page that is not a theme.
            assertEquals(false, update("down", base + "/down.html").success);

            // The name passed here is stored as the current theme name, checked at the end.
            Outcome done = update("night", base + "/theme.json");
            assertTrue(done.success);
            AppColors colors = done.colors;
            // Each digit of the three-digit form is doubled: #abc becomes #aabbcc.
            assertEquals("#aabbcc", colors.submitButtonColor);             // #abc
            assertEquals("#22aabbcc", colors.submitButtonDisabledColor);   // derived with low alpha
            // Alpha 0.5 times 255 is 127.5, stored as 0x80, which is 128.
            assertEquals("#80ff0000", colors.buttonColor);                 // rgba()
            assertEquals("#00000000", colors.menuBackground);              // transparent
            assertEquals("#123456", colors.menuCellHighlightColor);        // !important dropped
            // Both an unparseable value and a missing key end up as white.
            assertEquals("#ffffff", colors.menuCellTextColor);             // unparseable
            assertEquals("#ffffff", colors.contentTextColor);              // missing key
            assertEquals("#2e7d32", colors.switchButtonColorOn);           // palettevars
            assertEquals("#111111", colors.menuCellPressTextColor);
            assertEquals("#222222", colors.menuChildPressTextColor);

            // A fresh read from storage returns the downloaded colours, not the bundled ones.
            AppColors stored = Theme.getThemeColors(context);
            assertEquals("#222222", stored.menuChildPressTextColor);
            assertEquals("#00000000", stored.menuBackground);
            assertEquals("night", Theme.getCurrentThemeName());
        } finally {
            server.stop(0);
        }
    }

    /** The colour drawn at the middle of the view, as the screen shows it. */
    private static int drawnColour(View view) {
        // The view is drawn into an ARGB_8888 bitmap of its own size, and the pixel at half its
        // width and a quarter of its height is returned.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setThemeEventDownloadsTheThemeStoresItAndRecoloursTheScreens() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            TextView username = activity.findViewById(com.q2.app.core.R.id.username);
            View menu = activity.findViewById(R.id.drawerScrollView);
            View signIn = activity.findViewById(com.q2.app.core.R.id.login_main_btn_sign_in);
            // Before any SetTheme the username text is #212121 and the sign-in button is drawn in
            // the stored submit colour.
            assertEquals(Color.parseColor("#212121"), username.getCurrentTextColor());
            assertEquals(Color.parseColor(Theme.getThemeColors(context).submitButtonColor), drawnColour(signIn));

            // The page's throwEvent bridge is fetched under its JavaScript name; msg takes the
            // event JSON and a callback argument, here "undefined".
            BaseExtension throwEvent = (BaseExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__throwEvent");
            throwEvent.msg("{\"eventName\": \"SetTheme\", \"data\": \"default\"}", "undefined");
            // Idling the main looper lets the event run and ask the page for the theme's URL.
            shadowOf(Looper.getMainLooper()).idle();
            // The page resolves the theme's versioned asset path.
            assertTrue(shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript().endsWith("assetPathFor(\"default.json\");"));
            String themeUrl = StubBankServer.BASE_URL + "/cdn/1.0/default.json";
            // The URL is handed back quoted, as a JSON string, the way an evaluateJavascript
            // result arrives.
            shadowOf(WebFragment.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + themeUrl + "\"");

            // The download and recolouring are asynchronous, so the test waits for the username
            // colour to change.
            TestApp.await(() -> username.getCurrentTextColor() == Color.parseColor("#1d2731"));
            assertEquals(Color.parseColor("#1d2731"), ((ColorDrawable) menu.getBackground()).getColor());
            assertEquals(Color.parseColor("#1f6fb2"), drawnColour(signIn));
            assertEquals("#1d2731", Theme.getThemeColors(context).loginInputFieldTextColor);
            // The theme was fetched from the stub server at the versioned path the page resolved.
            assertTrue(StubBankServer.requests().stream().anyMatch(r -> r.path.equals("/cdn/1.0/default.json")));
        }
    }

    @Test
    public void aMistypedLoginFooterColourUnderABackgroundImageFallsBackToWhite() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // A copy of the default theme whose login ad link background is "#f4g", which is not a
            // valid colour.
            StubBankServer.state().themes.put("typo", StubBankServer.state().themes.get("default")
                    .replace("\"app-loginAdLinkContainerBg\": \"#f4f6f8\"", "\"app-loginAdLinkContainerBg\": \"#f4g\""));
            // The download still succeeds with the bad value; it only matters when the login
            // footer is coloured.
            assertTrue(update("typo", StubBankServer.BASE_URL + "/cdn/typo.json").success);
            // The q2config filemap lists the theme's login pictures, as SetTheme fetches it.
            SystemUtils.updateFileMapFromQ2Config(context);
            // The login background image manager must have a filemap before the refresh for the
            // login pictures to be in use.
            TestApp.await(() -> LoginBackgroundImageManager.getInstance(context).getFilemap() != null);

            // A ThemeRefreshEvent recolours the login screen, and idling the main looper runs that
            // work now.
            ObserverBus.getInstance().postToDefault(new ThemeRefreshEvent());
            shadowOf(Looper.getMainLooper()).idle();
            View logos = app.get().findViewById(com.q2.app.core.R.id.login_main_dynamic_logos);
            assertEquals(Color.WHITE, ((GradientDrawable) logos.getBackground()).getColor().getDefaultColor());
        }
    }

    @Test
    public void pressedAndFocusedButtonStatesShowOnAnEnabledButton() {
        Button button = new Button(context);
        // The assertions show the first colour used for pressed and plain enabled, the third for
        // focused, and the fourth for a state with no flags.
        ButtonTheme.themeButton(context, button, "#111111", "#222222", "#333333", "#444444");
        StateListDrawable states = (StateListDrawable) button.getBackground();

        // The lookup returns the first entry whose state set matches; for enabled and pressed,
        // that entry lists pressed alone.
        assertArrayEquals(new int[]{PRESSED}, states.getStateSet(states.findStateDrawableIndex(new int[]{ENABLED, PRESSED})));
        assertEquals(0xFF111111, fill(states, new int[]{ENABLED, PRESSED}));
        assertEquals(0xFF333333, fill(states, new int[]{ENABLED, FOCUSED}));
        assertEquals(0xFF111111, fill(states, new int[]{ENABLED}));
        // An empty state set, which means not enabled, falls through to the last colour.
        assertEquals(0xFF444444, fill(states, new int[]{}));

        AppColors colors = Theme.getThemeColors(context);
        // Replaces the button's background with one built from the submit colours.
        Theme.themeSubmitButton(context, colors, button);
        // A button themed afterwards in another colour leaves this one as it was.
        Theme.themeNegativeButton(context, colors, new Button(context));
        StateListDrawable submit = (StateListDrawable) button.getBackground();
        // Pressed and plain enabled use the submit colour, while focused uses the highlight
        // colour.
        assertEquals(Color.parseColor(colors.submitButtonColor), fill(submit, new int[]{ENABLED, PRESSED}));
        assertEquals(Color.parseColor(colors.submitButtonHighlightColor), fill(submit, new int[]{ENABLED, FOCUSED}));
        assertEquals(Color.parseColor(colors.submitButtonColor), fill(submit, new int[]{ENABLED}));
    }

    /**
     * Finds the entry that matches the given state and reads the fill colour of its
     * GradientDrawable.
     */
    private static int fill(StateListDrawable states, int[] state) {
        return ((GradientDrawable) states.getStateDrawable(states.findStateDrawableIndex(state))).getColor().getDefaultColor();
    }

    private static final class Outcome {
        /**
         * A Boolean so that null can mean neither callback has run yet.
         */
        Boolean success;
        AppColors colors;
    }

    /**
     * Starts the update, then polls up to 500 times at 10 ms, about five seconds, idling the main
     * looper each time so callbacks posted there can run; if neither runs in time, the returned
     * success is still null.
     */
    private Outcome update(String name, String url) throws InterruptedException {
        Outcome outcome = new Outcome();
        Theme.updateThemeColors(name, url, context, new ThemeRepository.ThemeUpdatedCallback() {
            @Override
            public void onSuccess(AppColors appColors) {
                outcome.success = true;
                outcome.colors = appColors;
            }

            @Override
            public void onFailure(AppColors appColors, String message) {
                outcome.success = false;
                outcome.colors = appColors;
            }
        });
        for (int wait = 0; outcome.success == null && wait < 500; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }
}
