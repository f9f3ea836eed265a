/*
 * Walks mobile check deposit through the whole app against the stub bank server. signIn launches
 * MainActivity, grants camera permission and the camera feature, resets MrdcValidator and logs in
 * as demo. Each test opens the deposit through the web view's throwEvent JavaScript bridge. It
 * then drives the account dialog, amount field, capture tiles and camera results, and checks both
 * the views and what the stub server received and stored. MrdcValidator holds the shared deposit
 * state that the helpers wait on. closeDeposit closes any open deposit, closes the activity and
 * drops the sticky login event so the next test starts fresh.
 */
package com.q2.app.core.mrdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.managers.login.LoginManager;
import com.q2.app.core.managers.login.response.StandardLoginResponseBehavior;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.ws.ServiceBuilder;
import com.q2.module_interfaces.BaseExtension;
import com.q2.q2_mrdc_camera.camera.RDCCameraActivity;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Mobile check deposit as the signed-in user reaches it: the page throws its deposit event, the
 * panel loads the deposit form from the server, the camera module's result comes back through
 * MainActivity, and the deposit goes to the server and into the history. Native graphics, so the
 * app encodes real JPEG images for the server to check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileDepositTest {
    /**
     * Prefix of the capture mode the app puts in the camera intent; tapToCapture appends
     * front_and_back_capture, front_capture or back_capture.
     */
    private static final String REQUIRED = "com.q2.module_interfaces.rdccamera.requiredcheckcapture.";
    /**
     * Prefix of the result extra keys; the tests append front, back, error_title and
     * error_message.
     */
    private static final String RESULT = "com.q2.module_interface.rdccamera.intentresultkeys.image_result_";

    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private BankState.User demo;

    @Before
    public void signIn() {
        app = TestApp.launch();
        activity = app.get();
        // Granted up front so that tapping a tile starts the camera activity, which tapToCapture
        // expects to find.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        demo = StubBankServer.state().user("demo");
        // The deposit state of an earlier test goes, as on a return to the login screen.
        MrdcValidator.getInstance().clearMrdcValidatorInstance();
        // Read before login, so the wait ends only once this login has stored a different token.
        String before = ServiceBuilder.getQ2Token();
        new LoginManager(activity, new StandardLoginResponseBehavior(activity), "demo", "demo1234").loginUser();
        TestApp.await(() -> !ServiceBuilder.getQ2Token().equals(before));
    }

    @After
    public void closeDeposit() {
        // Only when the deposit is still open; tests that closed it or never opened it skip the
        // click.
        if (activity.findViewById(R.id.mrdc_deposit_close_button) != null) {
            click(R.id.mrdc_deposit_close_button);
        }
        app.close();
        // What the end of the app's process clears: the sticky login result.
        ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
    }

    @Test
    public void thePageOpensTheDepositAndHistoryTabsAndCloseEndsTheDeposit() throws Exception {
        openDeposit();
        TabLayout tabs = activity.findViewById(R.id.mrdc_tab_layout);
        assertEquals("Deposit", tabs.getTabAt(0).getText());
        assertEquals("History", tabs.getTabAt(1).getText());
        assertTrue(activity.findViewById(R.id.accountSelection).isShown());

        // Kept so the test can show that closing replaces the validator singleton.
        MrdcValidator validator = MrdcValidator.getInstance();
        click(R.id.mrdc_deposit_close_button);
        // Closing removes the subView fragment that openDeposit added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("subView"));
        assertTrue("a new deposit starts afresh", validator != MrdcValidator.getInstance());
    }

    @Test
    public void accountsLimitsAndAmountComeFromTheDepositForm() throws Exception {
        openDeposit();
        // The deposit form was fetched with a GET, and the three limit lines are filled from it.
        assertEquals("GET", StubBankServer.lastRequest().method);
        assertEquals("Remaining daily limit: $5,000.00", text(R.id.deposit_amount_limit));
        assertEquals("Deposits remaining this day: 5", text(R.id.deposit_count_limit));
        assertEquals("Limit per check: $2,500.00", text(R.id.deposit_item_limit));

        // Row 1 is Savings, with balance $12,800.00 and account value 5002.
        chooseAccount(1);
        assertEquals("Savings", text(R.id.accountSelectionText));
        assertEquals("$12,800.00", text(R.id.selectedAccountBalanceTextView));
        assertEquals("5002", MrdcValidator.getInstance().getAccount().value);

        // Digits fill from the right as cents: typing 123456 gives $1,234.56, and the validator
        // holds 1234.56.
        enterAmount("123456");
        assertEquals("$1,234.56", text(R.id.amountSelectionText));
        assertEquals(1234.56, MrdcValidator.getInstance().getAmount(), 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mrdc_amount_error_message_container).getVisibility());
        // One more digit takes the amount past the $2,500.00 per-check limit, so the error line
        // shows that limit and becomes visible.
        enterAmount("0");
        assertEquals("Limit per check: $2,500.00", text(R.id.mrdc_amount_error_message_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mrdc_amount_error_message_container).getVisibility());
    }

    @Test
    public void theCameraModulesResultReachesTheDepositScreen() throws Exception {
        openDeposit();
        chooseAccount(0);
        // The front tile can't be tapped until an amount is entered.
        assertFalse("front capture waits for an amount", activity.findViewById(R.id.frontCheck).isClickable());
        enterAmount("1234");

        // With no pictures yet, the front tile asks the camera for both sides.
        Intent camera = tapToCapture(R.id.frontCheck, "front_and_back_capture");
        assertEquals(RDCCameraActivity.class.getName(), camera.getComponent().getClassName());
        File front = jpeg("front", 1);
        File back = jpeg("back", 1);
        // The result goes through MainActivity to the validator, which then holds both files as
        // previews.
        deliver(camera, new Intent().putExtra(RESULT + "front", front).putExtra(RESULT + "back", back));
        MrdcValidator validator = MrdcValidator.getInstance();
        assertEquals(front, validator.getFrontEvent().getPreviewFile());
        assertEquals(back, validator.getBackEvent().getPreviewFile());
        // Submit becomes clickable only once both sides are on hand.
        assertTrue(activity.findViewById(R.id.submitButton).isClickable());

        // With the back on hand, the front is retaken alone; the back tile takes the back alone.
        tapToCapture(R.id.frontCheck, "front_capture");
        // The back tile asks for the back alone; the error result below replaces a picture.
        Intent backOnly = tapToCapture(R.id.backCheck, "back_capture");
        deliver(backOnly, new Intent()
                .putExtra(RESULT + "error_title", "Camera Error")
                .putExtra(RESULT + "error_message", "The camera closed."));
        // A camera error keeps the earlier back picture.
        assertEquals(back, validator.getBackEvent().getPreviewFile());
        // The error appears as an ErrorModal dialog in the deposit fragment's parent manager.
        DialogFragment error = (DialogFragment) deposit().getParentFragmentManager().findFragmentByTag("ErrorModal");
        assertTrue(error.getDialog().isShowing());
    }

    @Test
    public void aDepositIsStoredThenADuplicateWarnsAndProceedsOnRequest() throws Exception {
        openDeposit();
        // Account 0, digits 1234 (so $12.34), pictures from seed 1.
        captureCheck(0, "1234", 1);
        DepositResultsFragment results = submit();
        JsonObject posted = JsonParser.parseString(StubBankServer.lastRequest().body).getAsJsonObject();
        // The amount goes as the decimal string 12.34, and the destination is account 0's value,
        // 5001.
        assertEquals("12.34", posted.get("amount").getAsString());
        assertEquals("5001", posted.get("destinationAccountId").getAsString());
        // The front image is sent as Base64 text of the JPEG file, which always begins with /9j/.
        assertTrue(posted.get("frontImage").getAsString().startsWith("/9j/"));
        assertShown(results, R.id.successArea);
        // Account name and masked number, on two lines.
        assertEquals("Everyday Checking\nx7890", resultText(results, R.id.accountText));
        assertEquals("$12.34", resultText(results, R.id.amountText));
        assertEquals(1, StubBankServer.state().depositsOf(demo).size());

        // Make another resets the form and reloads the accounts, so the wait is on a new account
        // list.
        results.requireView().findViewById(R.id.makeAnotherButton).performClick();
        TestApp.await(() -> MrdcValidator.getInstance().getAccountList() != null);
        // After the reset the amount is back to $0.00 and no account is chosen.
        assertEquals("$0.00", text(R.id.amountSelectionText));
        assertEquals("", text(R.id.accountSelectionText));

        // Same account, amount and seed give the same pictures, so the server warns of a duplicate
        // and stores nothing yet.
        captureCheck(0, "1234", 1);
        results = submit();
        assertShown(results, R.id.warningArea);
        assertTrue(resultText(results, R.id.warnText1).startsWith("This check looks like one deposited on"));
        assertEquals(1, StubBankServer.state().depositsOf(demo).size());
        // Proceeding resubmits with vendorIdFront set, and the server stores the second deposit.
        results.requireView().findViewById(R.id.proceedButton).performClick();
        // An effectively final copy, so the lambda below can use it.
        DepositResultsFragment warned = results;
        TestApp.await(() -> warned.requireView().findViewById(R.id.successArea).isShown());
        posted = JsonParser.parseString(StubBankServer.lastRequest().body).getAsJsonObject();
        assertNotNull(posted.get("vendorIdFront"));
        assertEquals(2, StubBankServer.state().depositsOf(demo).size());
    }

    @Test
    public void aRefusedDepositShowsTheServersReasons() throws Exception {
        openDeposit();
        // $50.00 on account 0 with seed 2 pictures.
        captureCheck(0, "5000", 2);
        // Changed after capture, so the form still allows the account and the server refuses it
        // only at submit.
        demo.accounts.get(0).rdcEligible = false;
        DepositResultsFragment results = submit();
        assertShown(results, R.id.errorArea);
        assertEquals("The selected account can't take deposits.", resultText(results, R.id.errorText1));
        results.requireView().findViewById(R.id.errorCloseButton).performClick();
        // Lets the dialog close before the same capture is submitted again.
        idle(100);

        demo.accounts.get(0).rdcEligible = true;
        // $50.00 is over the new $20.00 per-check limit; the server gives that one reason, so the
        // other two reason lines stay hidden.
        demo.rdcItemLimit = new BigDecimal("20.00");
        results = submit();
        assertShown(results, R.id.errorArea);
        assertEquals("The amount is over the limit of $20.00 per check.", resultText(results, R.id.errorText1));
        assertEquals(View.GONE, results.requireView().findViewById(R.id.errorTextContainer2).getVisibility());
        assertEquals(View.GONE, results.requireView().findViewById(R.id.errorTextContainer3).getVisibility());
        // Neither refused submission is stored.
        assertTrue(StubBankServer.state().depositsOf(demo).isEmpty());
    }

    @Test
    public void aNetworkFailureAfterASuccessfulDepositShowsAnError() throws Exception {
        openDeposit();
        captureCheck(0, "1000", 3);
        // The first deposit, $10.00, succeeds before the server is made unreachable.
        submit().requireView().findViewById(R.id.makeAnotherButton).performClick();
        TestApp.await(() -> MrdcValidator.getInstance().getAccountList() != null);
        captureCheck(0, "2000", 4);

        // The stub stops answering, so the second submit fails at the network level.
        StubBankServer.state().unreachable = true;
        DepositResultsFragment results = submit();
        assertShown(results, R.id.errorArea);
        // The app shows its own generic text, since there is no server reason to show.
        assertEquals(activity.getString(R.string._t_mob_error_generic_message), resultText(results, R.id.errorText1));
        StubBankServer.state().unreachable = false;
        // Reset before the count so later requests work; only the first deposit was stored.
        assertEquals(1, StubBankServer.state().depositsOf(demo).size());
    }

    @Test
    public void withoutDepositAccountsTheUnavailableViewReturnsToTheAccounts() throws Exception {
        // With deposits off for demo, opening shows the results dialog with an error instead of
        // the form.
        demo.rdcEnabled = false;
        openDeposit();
        // The dialog appears on its own, without a submit.
        TestApp.await(() -> results() != null && results().getView() != null);
        DepositResultsFragment results = results();
        assertShown(results, R.id.errorArea);
        assertEquals("Deposits Unavailable", resultText(results, R.id.rdcErrorTitle));
        results.requireView().findViewById(R.id.errorReturnToAccountsButton).performClick();
        // Returning to the accounts removes the subView fragment.
        idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("subView"));
    }

    @Test
    public void theHistoryTabListsDepositsByStatusAndSearch() throws Exception {
        // Two deposits stored ahead of time: one left with its default status and one accepted, on
        // different accounts.
        StubBankServer.state().storeDeposit(demo, demo.accounts.get(0), new BigDecimal("12.34"), "a");
        StubBankServer.state().storeDeposit(demo, demo.accounts.get(1), new BigDecimal("56.78"), "b").status = "accepted";
        openDeposit();
        ((TabLayout) activity.findViewById(R.id.mrdc_tab_layout)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.depositCheckHistoryRecyclerView);
        TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // History comes from a separate request to /mobilews/rdc.
        assertEquals("/mobilews/rdc", StubBankServer.lastRequest().path);
        idle(100);
        // The Savings deposit (account 1) is the first row.
        assertEquals("Savings", ((TextView) list.getChildAt(0).findViewById(R.id.accountNameTextView)).getText().toString());

        TabLayout statusTabs = activity.findViewById(R.id.checkDepositTabs);
        // Each of status tabs 1 and 2 keeps one of the two deposits; tab 2 holds the 56.78 one.
        statusTabs.getTabAt(1).select();
        assertEquals(1, list.getAdapter().getItemCount());
        statusTabs.getTabAt(2).select();
        idle(100);
        assertEquals("56.78", ((TextView) list.getChildAt(0).findViewById(R.id.depositAmountTextView)).getText().toString());
        statusTabs.getTabAt(0).select();
        ((EditText) activity.findViewById(R.id.searchBarDepositHistory)).setText("12.3");
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.searchBarDepositHistory)).setText("nothing like it");
        // With no match, the empty-history text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDepositHistoryTextView).getVisibility());
    }

    /**
     * Fires the page's MrdcOpen event through the same JavaScript bridge the web page uses.
     * MrdcTabsFragment must then sit under the tag subView, and the wait ends once the deposit
     * form has loaded.
     */
    private void openDeposit() throws Exception {
        ((BaseExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__throwEvent"))
                .msg("{\"eventName\":\"MrdcOpen\"}");
        idle(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("subView") instanceof MrdcTabsFragment);
        TestApp.await(() -> MrdcValidator.getInstance().getConfig() != null);
    }

    /**
     * DepositFragment is a child of the tabs fragment; null if it hasn't been created yet.
     */
    private DepositFragment deposit() {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("subView");
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DepositFragment) {
                return (DepositFragment) fragment;
            }
        }
        return null;
    }

    private DepositResultsFragment results() {
        // Tagged results_dialog in the deposit fragment's parent manager; null before any submit,
        // unless deposits are unavailable.
        return (DepositResultsFragment) deposit().getParentFragmentManager().findFragmentByTag("results_dialog");
    }

    private void chooseAccount(int position) {
        click(R.id.accountSelection);
        DialogFragment dialog = (DialogFragment) deposit().getParentFragmentManager().findFragmentByTag("dialog");
        ListView accounts = dialog.getDialog().findViewById(R.id.accountListListView);
        shadowOf(accounts).performItemClick(position);
        // 600 ms of looper time for the row click to take effect and the dialog to close.
        idle(600);
    }

    /** Types the digits one by one, as the keyboard does. */
    private void enterAmount(String digits) {
        EditText amount = activity.findViewById(R.id.amountSelectionText);
        for (char digit : digits.toCharArray()) {
            // Appended one digit at a time so the field's formatting runs for each key, as when
            // typing.
            amount.append(String.valueOf(digit));
        }
    }

    /** Chooses the account, enters the amount and captures both sides of a check. */
    private void captureCheck(int account, String digits, int seed) throws Exception {
        chooseAccount(account);
        enterAmount(digits);
        deliver(tapToCapture(R.id.frontCheck, "front_and_back_capture"), new Intent()
                .putExtra(RESULT + "front", jpeg("front", seed))
                .putExtra(RESULT + "back", jpeg("back", seed)));
    }

    /** Taps a tile and returns the camera module's intent, started for request code 2. */
    private Intent tapToCapture(int tile, String required) {
        click(tile);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The test requires camera starts to use request code 2.
        assertEquals(2, started.requestCode);
        assertEquals(REQUIRED + required, started.intent.getStringExtra("com.q2.q2_mrdc_camera.required_check_capture"));
        return started.intent;
    }

    /**
     * Hands MainActivity the camera activity's result as the system does when that finishes:
     * MainActivity, paused under the camera, gets the result just before it resumes.
     */
    private void deliver(Intent camera, Intent result) {
        // Pause, result, then resume: the same order the system uses when MainActivity comes back
        // from the camera.
        app.pause();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
        app.resume();
        idle(100);
    }

    /** A JPEG picture of one side, where the camera module keeps its shots. */
    private File jpeg(String side, int seed) throws Exception {
        // The rdc folder in the app's cache, where the camera module keeps its shots.
        File dir = new File(activity.getCacheDir(), "rdc");
        dir.mkdirs();
        File file = new File(dir, side + seed + ".jpg");
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // Opaque, with seed times 0x102030 and 0x80 added for the back. For example, seed 1 gives
        // 0xFF102030 for the front and 0xFF1020B0 for the back, so sides and seeds give different
        // JPEGs.
        picture.eraseColor(0xFF000000 | seed * 0x102030 | (side.equals("back") ? 0x80 : 0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps submit and waits for the results dialog of the server's answer. */
    private DepositResultsFragment submit() {
        click(R.id.submitButton);
        // Lets the upload start before the wait for the results dialog to show.
        idle(1000);
        TestApp.await(() -> results() != null && results().getView() != null && results().getDialog().isShowing());
        return results();
    }

    private static void assertShown(DepositResultsFragment results, int area) {
        // Exactly the requested area is visible, and the other two are not.
        for (int id : new int[]{R.id.successArea, R.id.warningArea, R.id.errorArea}) {
            assertEquals(id == area, results.requireView().findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static String resultText(DepositResultsFragment results, int id) {
        return ((TextView) results.requireView().findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private static void idle(long millis) {
        // Runs the main looper with its clock moved ahead by millis, so delayed tasks due by then
        // also run.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
