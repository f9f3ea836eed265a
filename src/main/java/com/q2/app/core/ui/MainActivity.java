/*
 * Hosts one container in which a hidden WebFragment sits beside the LoginFragment at start.
 * WebNavigationEvents for login or logout bring the login fragment back, and those for the landing
 * page or login step remove it and reveal the web fragment. Fragments tagged subView and
 * sdkFragment share a separate sub view container, while the drawer is rebuilt from DrawerEvents
 * and stays locked closed until it has items. The activity registers on the default ObserverBus in
 * onCreate, unregisters in onDestroy, and exposes itself through the static mInstance; activity
 * and permission results are dispatched by request code.
 */
package com.q2.app.core.ui;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.q2.app.core.R;
import com.q2.app.core.dagger.DaggerMainActivityComponent;
import com.q2.app.core.dagger.MainActivityModule;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.BackButtonPressedEvent;
import com.q2.app.core.events.core.BrowserNavigationBarToggleEvent;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.core.FirstPageLoadedEvent;
import com.q2.app.core.events.core.FreezeOnlineEvent;
import com.q2.app.core.events.core.PermissionsResultEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.core.UnFreezeOnlineEvent;
import com.q2.app.core.events.core.UpdateUnreadCountEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.events.network.WebNavigationAfterLoadEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.smart.Q2AdListener;
import com.q2.app.core.ui.login.Q2BioMetricAuthentication;
import com.q2.app.core.utils.Permissions;
import com.q2.app.core.utils.Q2PrintAdapter;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.ratings.AppRatings;
import com.q2.app.core.utils.ratings.RatingsDisplayRules;
import com.q2.app.core.utils.ratings.RatingsPreferences;
import com.q2.app.core.web.ModulesExtension;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.ImageCapture;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdView;
import com.q2.q2_ui_components.widgets.q2drawer.Q2Drawer;
import com.q2.q2_ui_components.widgets.q2drawer.Q2DrawerItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The app's host: the native login screen and the online-banking web app share its container,
 * with the native menu in its drawer, sub views (enrolment, deposit) over them and the loading
 * view on top. It handles the bus events that only the host can act on and routes activity
 * results to the camera module, UI modules, the file chooser and the web fragment.
 */
public class MainActivity extends AppCompatActivity implements Q2AdListener {
    /**
     * Later transactions find the login screen, the web app and the two kinds of overlay again
     * through these tags, so a changed tag breaks every lookup made with it.
     */
    private static final String INITIAL_TAG = "initial";
    private static final String WEB_TAG = "web";
    private static final String SUB_VIEW_TAG = "subView";
    private static final String SDK_FRAGMENT_TAG = "sdkFragment";
    /**
     * Prefix of the extras the camera module returns; front, back, error_title and error_message
     * are appended to it.
     */
    private static final String RESULT_KEY = "com.q2.module_interface.rdccamera.intentresultkeys.image_result_";
    private static final String ROUTE_TRANSITION = "com.q2.module_interfaces.push.route_transition";
    private static final String PUSH_SUCCESS_STATUS = "com.q2.module_interfaces.push.success_status";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance created first is not wiped.
     */
    public static MainActivity mInstance;
    /**
     * Static, so other code can read whether the translucent flag is on without holding the
     * activity.
     */
    public static boolean isStatusBarTranslucent = false;

    KeyguardManager mKeyguardManager;
    FingerprintManager mFingerprintManager;
    SharedPreferences mSharedPreferences;
    public KeyStore mKeyStore;
    public KeyGenerator mKeyGenerator;
    public Cipher mCipher;

    public WebFragment webFrag;
    protected ViewGroup mOverBrowserNav;
    /**
     * Path of the camera photo for the file chooser, read by onFileChosen when the chooser result
     * carries no URI.
     */
    public String currentPhotoPath;

    private DrawerLayout drawerLayout;
    private Q2Drawer drawer;
    private Q2AdView adView;
    private View loadingView;
    private TextView loadingText;
    /**
     * Starts empty so getDrawerItemByRoute can run before the first menu arrives.
     */
    private List<DrawerItem> drawerItems = new ArrayList<>();
    /** Route of the menu entry the page gives an unread count; UpdateUnreadCount sets its badge. */
    private String unreadRoute;
    /**
     * Held from the page's file chooser request until onFileChosen answers it once and clears it.
     */
    private ValueCallback<Uri[]> uploadFilePathCallback;
    private ModulesExtension.UIModuleCallback uiModuleCallback;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        DaggerMainActivityComponent.builder().mainActivityModule(new MainActivityModule(this)).build().inject(this);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer);
        loadingView = findViewById(R.id.loading_view);
        loadingText = findViewById(R.id.loading_text);
        adView = new Q2AdView(this, null);
        // The ad view sets no click listener itself: a tap tracks the click-through and opens the ad.
        adView.setOnClickListener(v -> {
            adView.click();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adView.getTargetUrl())));
        });
        // Hidden until an ad's picture has loaded.
        adView.hideAd();
        drawer.setAdView(adView);
        // Locked closed until fillDrawer adds the page's menu, so the drawer cannot be swiped open
        // over the login screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Kept in webFrag, so later transactions show and hide this same instance instead of
        // looking it up by tag.
        webFrag = WebFragment.newInstance();
        webFrag.initialize(this);
        // Registration is what lets the @Subscribe methods below receive bus events; it is undone
        // in onDestroy.
        ObserverBus.getInstance().registerToDefault(this);
        setupFragments();
    }

    /**
     * The native login screen goes in the container under the "initial" tag, with the web app
     * loading hidden beside it.
     */
    protected void setupFragments() {
        mOverBrowserNav = findViewById(R.id.bnv);
        // Both fragments go in one commit, so the web fragment is never briefly visible over the
        // login screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, webFrag, WEB_TAG)
                .hide(webFrag)
                .add(R.id.container, LoginFragment.newInstance(), INITIAL_TAG)
                .commit();
    }

    protected void moveToLogin() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment login = manager.findFragmentByTag(INITIAL_TAG);
        // A login fragment removed by transitionToWeb is created anew; one still present is simply
        // shown again.
        if (login == null) {
            manager.beginTransaction().hide(webFrag).add(R.id.container, LoginFragment.newInstance(), INITIAL_TAG).commit();
        } else {
            manager.beginTransaction().hide(webFrag).show(login).commit();
        }
        // Locked again so the web session's menu cannot be opened over the login screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void transitionToWeb() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment login = manager.findFragmentByTag(INITIAL_TAG);
        if (login != null) {
            // Leaving login removes the fragment rather than hiding it, which is why moveToLogin
            // may need to build a new one.
            manager.beginTransaction().remove(login).show(webFrag).commit();
        } else {
            manager.beginTransaction().show(webFrag).commit();
        }
        // Dismisses any loading overlay left from the login step once the web app is visible.
        showLoading(false);
    }

    public void showLoading(boolean show) {
        // Clears text left by an earlier ShowLoadingEvent; onShowLoadingEvent sets its own message
        // after calling this.
        loadingText.setText("");
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTranslucentStatusBar() {
        // Both this method and clearTranslucentStatusBar change the static flag and the window
        // flag together.
        isStatusBarTranslucent = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void clearTranslucentStatusBar() {
        isStatusBarTranslucent = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Asks for the biometric prompt over the login screen; its success logs in with the stored
     * credentials.
     */
    public void showFingerAuthenticationIfAuthorized() {
        new Q2BioMetricAuthentication(this, currentFragment(), false, null).authenticateWithBioMetrics();
    }

    /**
     * The web page's keychain enrolment confirms with the biometric prompt; the prompt's success
     * alone authorizes it.
     */
    public void showFingerAuthenticationForWebEnrollment() {
        new Q2BioMetricAuthentication(this, currentFragment(), true,
                new BiometricsAuthenticationSuccessEvent(true, null, 0, 0, null, null)).authenticateWithBioMetrics();
    }

    /**
     * The login fragment while it is attached, otherwise the web fragment; the biometric prompt is
     * tied to that fragment.
     */
    private Fragment currentFragment() {
        Fragment login = getSupportFragmentManager().findFragmentByTag(INITIAL_TAG);
        return login != null ? login : webFrag;
    }

    /**
     * Checks top-level items and one level of children in menu order and returns the first match;
     * deeper levels are not searched and route must not be null, as equals is called on it.
     */
    public DrawerItem getDrawerItemByRoute(String route) {
        for (DrawerItem item : drawerItems) {
            if (route.equals(item.getRoute())) {
                return item;
            }
            if (item.hasChildren()) {
                for (DrawerItem child : item.getChildren()) {
                    if (route.equals(child.getRoute())) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public void registerUiModuleCallback(ModulesExtension.UIModuleCallback callback) {
        // Only one UI module callback is held; registering another replaces it, and request code 5
        // results go to the current one.
        uiModuleCallback = callback;
    }

    /**
     * Shows a module's fragment over the app, or removes the one shown when given null.
     */
    public void showSDkFragment(@Nullable Fragment fragment, int transition) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment shown = manager.findFragmentByTag(SDK_FRAGMENT_TAG);
        if (fragment == null) {
            if (shown != null) {
                manager.beginTransaction().remove(shown).commit();
            }
            return;
        }
        // replace removes every fragment in the sub view container, including a sub view tagged
        // subView.
        manager.beginTransaction().replace(R.id.sub_view_container, fragment, SDK_FRAGMENT_TAG).commit();
    }

    public void showSDKDialogFragment(DialogFragment dialogFragment) {
        // Uses the sdkFragment tag, so a later showSDkFragment(null) can find it by that tag.
        dialogFragment.show(getSupportFragmentManager(), SDK_FRAGMENT_TAG);
    }

    public ValueCallback<Uri[]> getUploadFilePathCallback() {
        return uploadFilePathCallback;
    }

    public void setUploadFilePathCallback(ValueCallback<Uri[]> callback) {
        uploadFilePathCallback = callback;
    }

    /**
     * Closes native content and returns to the web app's landing page.
     */
    public void navigateHome() {
        // The sub view is closed before the deep link loads, so the landing page does not stay
        // hidden under it.
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3));
        WebFragment.mWebView.loadDeepLink("landingpage");
    }

    @Override
    public void onQ2AdReceived(ArrayList<Q2AdModel> ads) {
        // The ads are set before showAd so the banner shows the ones just received.
        adView.setQ2AdData(ads);
        adView.showAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity; the SDK modules then receive the same intent.
        setIntent(intent);
        SdkModuleStore.INSTANCE.lifeCycleModuleWillHandleNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume unfreezes what the matching onPause froze, keeping the freeze and unfreeze
        // events paired.
        ObserverBus.getInstance().postToDefault(new UnFreezeOnlineEvent());
    }

    @Override
    protected void onPause() {
        ObserverBus.getInstance().postToDefault(new FreezeOnlineEvent());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no bus event reaches the activity while the modules and the
        // activity are torn down.
        ObserverBus.getInstance().unregisterFromDefault(this);
        SdkModuleStore.INSTANCE.mainActivityOnDestroy();
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first layer that can take it: an open drawer, then a sub view or
        // browser bars through BackButtonPressedEvent, then the web view's history, and only then
        // the default handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().findFragmentByTag(SUB_VIEW_TAG) != null
                || mOverBrowserNav.getChildCount() > 0) {
            ObserverBus.getInstance().postToDefault(new BackButtonPressedEvent());
        } else if (webFrag.isVisible() && WebFragment.mWebView.canGoBack()) {
            WebFragment.mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0, 1, 2, 5 and 6 are handled here; any other request code is passed on to the web
        // fragment.
        switch (requestCode) {
            case 0:
                // The push enrolment prompt's outcome: 1 failed, 2 push belongs to another user.
                int pushStatus = data == null ? 0 : data.getIntExtra(PUSH_SUCCESS_STATUS, 0);
                // A missing intent or extra reads as 0 and shows nothing; any non-zero value other
                // than 2 uses the failure texts.
                if (pushStatus != 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(pushStatus == 2 ? R.string._t_mob_push_second_user_alert_title : R.string._t_mob_push_enrollment_failed_title)
                            .setMessage(pushStatus == 2 ? R.string._t_mob_push_second_user_alert : R.string._t_mob_push_enrollment_failed)
                            .setPositiveButton(R.string._t_ok, null)
                            .show();
                }
                break;
            case 1:
                // Push settings asked to open a route of the web app.
                if (data != null && data.getStringExtra(ROUTE_TRANSITION) != null) {
                    WebFragment.mWebView.loadDeepLink(data.getStringExtra(ROUTE_TRANSITION));
                }
                break;
            case 2:
                // A result without an intent posts no event.
                if (data != null) {
                    ObserverBus.getInstance().postToDefault(new RDCCheckImagesReceivedEvent(imageCaptureResult(data)));
                }
                break;
            case 5:
                if (uiModuleCallback != null) {
                    uiModuleCallback.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 6:
                onFileChosen(resultCode, data);
                break;
            default:
                webFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static ImageCapture.ImageCaptureResult imageCaptureResult(Intent data) {
        String title = data.getStringExtra(RESULT_KEY + "error_title");
        String message = data.getStringExtra(RESULT_KEY + "error_message");
        // An error is built only when at least one text came back, and a missing text becomes an
        // empty string. Example: only error_message present gives an error whose title is "".
        ImageCapture.ImageCaptureError error = title == null && message == null ? null
                : new ImageCapture.ImageCaptureError(title == null ? "" : title, message == null ? "" : message);
        return new ImageCapture.ImageCaptureResult((File) data.getSerializableExtra(RESULT_KEY + "front"),
                (File) data.getSerializableExtra(RESULT_KEY + "back"), null, null, error);
    }

    /**
     * Hands the chosen files, or the photo just taken, to the page's upload callback.
     */
    private void onFileChosen(int resultCode, Intent data) {
        if (uploadFilePathCallback == null) {
            return;
        }
        // parseResult gives null for a non-OK result or an intent without a data URI; the check
        // below then covers a photo the camera wrote to currentPhotoPath.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        // File.length is 0 for a missing file, so this accepts the photo only when the file exists
        // and holds bytes.
        if (result == null && resultCode == RESULT_OK && currentPhotoPath != null
                && new File(currentPhotoPath).length() > 0) {
            result = new Uri[]{Uri.fromFile(new File(currentPhotoPath))};
        }
        // The WebView expects every file chooser callback to be answered, even with null, before
        // it opens another; both fields are then cleared so a stale path is not reused.
        uploadFilePathCallback.onReceiveValue(result);
        uploadFilePathCallback = null;
        currentPhotoPath = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Audio and video results go to the web fragment, which asked on the page's behalf;
        // location results are posted on the bus, and other codes are only passed to super.
        if (requestCode == Permissions.CHROME_CLIENT_RECORD_AUDIO_PERMISSION_REQUEST || requestCode == Permissions.CHROME_CLIENT_RECORD_VIDEO_PERMISSION_REQUEST) {
            webFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == Permissions.FINE_LOCATION_REQUEST_CODE) {
            ObserverBus.getInstance().postToDefault(new PermissionsResultEvent(requestCode, grantResults));
        }
    }

    @Subscribe
    public void onWebNavigationEvent(WebNavigationEvent event) {
        String path = event.getPath();
        // login and logout show the native login screen, landingpage and loginstep reveal the web
        // app, and any other path that does not start with http and is not an AUTH_URL_LOAD is
        // loaded as a deep link. Example: a path "transfers" with a normal action loads that route
        // and then shows the web app.
        if ("login".equals(path) || "logout".equals(path)) {
            moveToLogin();
        } else if ("landingpage".equals(path) || "loginstep".equals(path)) {
            transitionToWeb();
        } else if (event.getAction() != WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD
                && !path.startsWith("http")) {
            WebFragment.mWebView.loadDeepLink(path);
            // FULLSCREEN_LOAD_NO_FRAG_ACTIONS loads the route but leaves the shown fragments
            // unchanged.
            if (event.getAction() != WebNavigationEvent.WebNavigationAction.FULLSCREEN_LOAD_NO_FRAG_ACTIONS) {
                transitionToWeb();
            }
        }
    }

    /**
     * A link tapped before the web app had loaded waits as a sticky event until the first page.
     */
    @Subscribe
    public void onFirstPageLoaded(FirstPageLoadedEvent event) {
        WebNavigationAfterLoadEvent waiting = ObserverBus.getInstance().getStickyEventFromDefault(WebNavigationAfterLoadEvent.class);
        if (waiting != null) {
            // The sticky event is removed before reposting so its navigation runs once; the
            // wrapped WebNavigationEvent is posted as a normal event and reaches
            // onWebNavigationEvent.
            ObserverBus.getInstance().removeStickEventFromDefault(waiting);
            ObserverBus.getInstance().postToDefault(waiting.getWebNavigationEvent());
        }
    }

    @Subscribe
    public void onShowSubViewEvent(ShowSubViewEvent event) {
        Fragment fragment = event.getFragment();
        // An event carries either a ready fragment or only its class; a class is instantiated
        // through the FragmentFactory, which by default needs a public no-argument constructor,
        // and then given the event's arguments.
        if (fragment == null) {
            fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), event.getFragmentClass().getName());
            fragment.setArguments(event.getArguments());
        }
        // replace drops any fragment already in the sub view container, including one tagged
        // sdkFragment.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnimator(event.getAnimationType()), R.animator.slide_out_down)
                .replace(R.id.sub_view_container, fragment, SUB_VIEW_TAG)
                .commit();
    }

    @Subscribe
    public void onCloseSubViewEvent(CloseSubViewEvent event) {
        // Only the fragment tagged subView is removed; a module fragment in the same container is
        // left alone.
        Fragment subView = getSupportFragmentManager().findFragmentByTag(SUB_VIEW_TAG);
        if (subView != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down)
                    .remove(subView)
                    .commit();
        }
    }

    /**
     * A login that succeeds on a sub view (PIN or biometric enrolment, the new password after a
     * change) closes it: the web app takes over from the login screen. Each successful login counts
     * towards the app-rating prompt, which its rules may then show over the web app.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event.getAction() == LoginEvent.LoginAction.SUCCESS) {
            // Called directly rather than posted, so the sub view is gone before the rating prompt
            // can appear.
            onCloseSubViewEvent(new CloseSubViewEvent(true, 3));
            RatingsPreferences ratings = new RatingsPreferences(this);
            // The login counter is raised on every success, even while the appRatings setting is
            // off.
            ratings.saveNumberSuccessfulLoginSinceLastRatingsPrompt(ratings.getNumberSuccessfulLoginSinceLastRatingsPrompt() + 1);
            // optBoolean gives false for a missing setting, so the prompt is attempted only where
            // the settings turn it on.
            if (Settings.getInstance().getAllSettings(this).optBoolean("appRatings")) {
                new AppRatings(this, ratings, new RatingsDisplayRules(ratings)).showAppRatings();
            }
        }
    }

    private static int enterAnimator(int transition) {
        // Transition 5 slides in from the right; every other value slides up.
        return transition == 5 ? R.animator.slide_in_right : R.animator.slide_in_up;
    }

    @Subscribe
    public void onShowLoadingEvent(ShowLoadingEvent event) {
        // showLoading clears the text first, so an event without a message shows an empty label
        // rather than an old one.
        showLoading(event.isShow());
        if (event.getMessage() != null) {
            loadingText.setText(event.getMessage());
        }
    }

    @Subscribe
    public void onTranslucentStatusBarEvent(TranslucentStatusBarEvent event) {
        if (event.isTranslucent()) {
            setTranslucentStatusBar();
        } else {
            clearTranslucentStatusBar();
        }
    }

    @Subscribe
    public void onBrowserNavigationBarToggleEvent(BrowserNavigationBarToggleEvent event) {
        View bar = event.getBrowserNavigationView();
        if (event.isShow()) {
            // addView throws when the child already has a parent, so a bar that has one is not
            // added again; the container is shown either way.
            if (bar.getParent() == null) {
                mOverBrowserNav.addView(bar);
            }
            mOverBrowserNav.setVisibility(View.VISIBLE);
        } else {
            mOverBrowserNav.removeView(bar);
            // The container stays visible while bars of other popups remain in it.
            mOverBrowserNav.setVisibility(mOverBrowserNav.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * PDFs go to the print framework; other files are saved with the download manager.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        Uri uri = Uri.parse(event.getUrl());
        // Only PDFs from content URIs go to printing; a PDF over http or https takes the download
        // path below.
        if ("application/pdf".equals(event.getMimeType()) && "content".equals(uri.getScheme())) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            printManager.print(getString(R.string.app_name), new Q2PrintAdapter(this, uri), null);
            return;
        }
        // DownloadManager accepts only http and https URIs, so anything else that is not a
        // printable PDF is dropped.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return;
        }
        // The file name is guessed from the URL, the Content-Disposition and the MIME type, and
        // the file is saved to the public Downloads folder with a notification that stays after
        // completion.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setMimeType(event.getMimeType())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(event.getUrl(), event.getContentDisposition(), event.getMimeType()));
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * The page's menu fills the drawer; a tap answers through the same event with the item. The
     * page posts from its bridge thread, so the drawer is handled on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDrawerEvent(DrawerEvent event) {
        // SELECTED, which selectDrawerItem posts for other subscribers, falls into the default
        // branch here.
        switch (event.getAction()) {
            case OPEN:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case CLOSE:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case ADD:
                fillDrawer(event.getDrawerItems());
                break;
            default:
                break;
        }
    }

    /**
     * Entries with children become expandable groups; entries not meant for this device are left
     * out.
     */
    private void fillDrawer(List<DrawerItem> items) {
        // The whole list is kept, hidden entries included, so getDrawerItemByRoute also finds
        // entries not shown; a null list empties the drawer.
        drawerItems = items == null ? new ArrayList<>() : items;
        drawer.clearDrawer();
        for (DrawerItem item : drawerItems) {
            // Null entries are skipped rather than failing the whole menu.
            if (item == null || !item.shouldDisplayOnMobileMenu(this)) {
                continue;
            }
            if (item.hasChildren()) {
                List<Q2DrawerItem> children = new ArrayList<>();
                for (DrawerItem child : item.getChildren()) {
                    if (child != null && child.shouldDisplayOnMobileMenu(this)) {
                        children.add(drawerRow(child, true));
                    }
                }
                // The group's icon, badge and title come from the parent entry, and only its
                // displayable children are attached, so a group can end up with none.
                drawer.addDrawerItemGroup(item.getIcon(), String.valueOf(item.getUnreadCount()),
                        item.getDisplayText(this), "\u203A", children.toArray(new Q2DrawerItem[0]));
            } else {
                drawer.addDrawerItem(drawerRow(item, false));
            }
        }
        themeDrawer();
        // Unlocked only now, so the drawer becomes usable once it holds the page's menu.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private Q2DrawerItem drawerRow(DrawerItem item, boolean child) {
        Q2DrawerItem row = new Q2DrawerItem(this);
        row.setChild(child);
        row.setIconImg(item.getIcon());
        // String.valueOf turns a count of 0 into the text "0".
        row.setBadge(String.valueOf(item.getUnreadCount()));
        row.setTitle(item.getDisplayText(this));
        row.setContentDescForTitle(item.getContentDescId());
        row.setRoute(item.getRoute());
        row.setVendorId(item.getVendorId());
        row.setOnClickListener(v -> selectDrawerItem(item));
        // Each row with unread items and a route overwrites unreadRoute, so only the last such row
        // built gets later badge updates.
        if (item.getUnreadCount() > 0 && item.getRoute() != null) {
            unreadRoute = item.getRoute();
        }
        return row;
    }

    private void selectDrawerItem(DrawerItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        ArrayList<DrawerItem> selected = new ArrayList<>();
        selected.add(item);
        // The tapped item goes out as a one-element list, since DrawerEvent carries a list of
        // items.
        ObserverBus.getInstance().postToDefault(new DrawerEvent(DrawerEvent.Action.SELECTED, selected));
    }

    /**
     * The drawer's colour setters reach only the rows already added, so this runs after each fill.
     */
    private void themeDrawer() {
        AppColors colors = Theme.getThemeColors(this);
        // Each theme colour string is converted with ColorParser before it is applied.
        drawer.findViewById(R.id.drawerScrollView).setBackgroundColor(ColorParser.getColorFromColorString(colors.menuBackground));
        drawer.setItemBackgroundColor(ColorParser.getColorFromColorString(colors.menuCellColor));
        drawer.setTextColor(ColorParser.getColorFromColorString(colors.menuCellTextColor));
        drawer.setIconColor(ColorParser.getColorFromColorString(colors.menuIconColor));
        drawer.setIndicatorColor(ColorParser.getColorFromColorString(colors.menuItemIndicator));
        drawer.setBadgeColor(ColorParser.getColorFromColorString(colors.menuBadgeBackground));
        drawer.setBadgeTextColor(ColorParser.getColorFromColorString(colors.menuBadgeText));
        drawer.setChildrenBackgroundColor(ColorParser.getColorFromColorString(colors.menuChildColor));
        drawer.setChildrenTextColor(ColorParser.getColorFromColorString(colors.menuChildTextColor));
        drawer.setChildrenDividerColor(ColorParser.getColorFromColorString(colors.menuChildDivider));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeRefreshEvent(ThemeRefreshEvent event) {
        // Re-applies the theme colours to the rows currently in the drawer.
        themeDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUnreadCountEvent(UpdateUnreadCountEvent event) {
        // The row is looked up again by route each time because fillDrawer replaces the rows;
        // before any fill, or when no entry had unread items, nothing changes.
        Q2DrawerItem unread = unreadRoute == null ? null : drawer.findItemByRoute(unreadRoute);
        if (unread != null) {
            unread.setBadge(String.valueOf(event.getUnreadCount()));
        }
    }
}
