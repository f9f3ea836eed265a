/*
 * Hosts one shared web view as a fragment and connects page scripts to native features. initialize
 * builds the view into a static field, configures it, records its user agent in Bugsnag, pushes it
 * onto the web stack, attaches the extension objects and enabled module extensions, exposes this
 * fragment to scripts, and starts the load through LoginStateController. onCreateView returns
 * whatever view initialize last created, so that view outlives individual fragment instances and
 * must be built first. Bus events pause or resume timers, pop browser views stacked above the main
 * one, and run scripts. Camera, QR and chrome-client results are routed to their handlers.
 */
package com.q2.app.core.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.BackButtonPressedEvent;
import com.q2.app.core.events.core.BrowserNavigationBarToggleEvent;
import com.q2.app.core.events.core.FreezeOnlineEvent;
import com.q2.app.core.events.core.PluginBaseLoadedEvent;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.core.UnFreezeOnlineEvent;
import com.q2.app.core.modules.MobModule;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.mrdc.camera2.Camera2Activity;
import com.q2.app.core.qr_code.QrCaptureActivity;
import com.q2.app.core.smart.Q2AdListener;
import com.q2.app.core.ui.BrowserNavigationView;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.Permissions;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.Utils;
import com.q2.app.core.web.AuthExtension;
import com.q2.app.core.web.CameraExtension;
import com.q2.app.core.web.EnrollmentExtension;
import com.q2.app.core.web.EventsExtension;
import com.q2.app.core.web.KeychainExtension;
import com.q2.app.core.web.LogOutExtension;
import com.q2.app.core.web.MenuExtension;
import com.q2.app.core.web.MobileBrowserExtension;
import com.q2.app.core.web.ModulesExtension;
import com.q2.app.core.web.OpenSubAppExtension;
import com.q2.app.core.web.PdfDownloadExtension;
import com.q2.app.core.web.QrCaptureExtension;
import com.q2.app.core.web.RunJavascriptExtension;
import com.q2.app.core.web.SettingsExtension;
import com.q2.app.core.web.ShareExtension;
import com.q2.app.core.web.SmartAdResponseExtension;
import com.q2.app.core.web.ThrowEventExtension;
import com.q2.app.core.web.ToastExtension;
import com.q2.app.core.web.TopBarHeight;
import com.q2.app.core.web.push_notification.v1.PushNotificationExtensionV1;
import com.q2.app.core.web.push_notification.v2.PushNotificationExtensionV2;
import com.q2.module_interfaces.BaseExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebFragment extends Q2Fragment {
   private static final String TAG = "WebFragment";
   /**
    * The main web view, kept static so that newInstance, removeWebView and later fragment
    * instances all reach the same view; each initialize call replaces it.
    */
   public static NetworkedWebView mWebView;

   private WebUiClient mWebUiClient;

   private Context context;

   /**
    * Holds the stack of web views and their navigation bars, with mWebView pushed first as the
    * base entry; set by initialize and read by the static removeWebView.
    */
   public static WebStackManager webStackManager;

   private EnrollmentExtension enrollmentExtension;
   private SmartAdResponseExtension smartAdResponseExtension;
   private Q2AdListener q2AdListener;
   private SettingsExtension settings;
   private EventsExtension eventsExtension;
   private CameraExtension camera;
   private ShareExtension shareExtension;
   public OpenSubAppExtension openSubAppExtension;
   private AuthExtension authExtension;
   private PushNotificationExtensionV2 pushNotificationExtensionV2;
   private PushNotificationExtensionV1 pushNotificationExtensionV1;
   private KeychainExtension keychain;
   private MobileBrowserExtension mobileBrowserExtension;
   private LogOutExtension logOutExtension;
   private PdfDownloadExtension pdfExtension;
   private ToastExtension toastExtension;
   private TopBarHeight topBarHeight;
   private ModulesExtension moduleExtension;
   private RunJavascriptExtension runJavascriptExtension;
   private QrCaptureExtension qrCaptureExtension;
   private ThrowEventExtension throwEventExtension;
   private MenuExtension menu;
   /**
    * Instances built from enabled modules of the web-extension type; stays null until initialize
    * runs.
    */
   private List<BaseExtension> uuxWebExtensions;

   /**
    * A view can have only one parent, so the shared view is detached from its old container before
    * a new fragment re-attaches it in onCreateView.
    */
   public static WebFragment newInstance() {
      if(mWebView != null) {
         ViewGroup parentViewGroup = (ViewGroup) mWebView.getParent();
         if (parentViewGroup != null) {
            parentViewGroup.removeView(WebFragment.mWebView);
         }
      }
      return new WebFragment();
   }

   /**
    * Must receive an Activity that implements Q2AdListener: the cast in the extension block
    * otherwise throws, and every extension after it is left null.
    */
   public WebView initialize(Activity context) {
      this.context = context;

      //Disable web debugging.
      WebView.setWebContentsDebuggingEnabled(false);

      // Registering here, not in onCreate, means the bus subscribers below get events only after
      // initialize, until onDestroy unregisters them.
      ObserverBus.getInstance().registerToDefault(this);

      mWebView = new NetworkedWebView(context);

      mWebView.baseUrl = Utils.constructUrl(context);

      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.getSettings().setAllowFileAccess(false);
      mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      mWebView.getSettings().setAllowContentAccess(true);
      mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      mWebView.getSettings().setDomStorageEnabled(true);
      mWebView.getSettings().setSupportMultipleWindows(true);

      WebSettings webSettings = mWebView.getSettings();
      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      mWebView.getSettings().setGeolocationEnabled(true);

      //Allow media to start playing without a user gesture.
      mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

      // An ARGB value with alpha zero, so the web view's background is fully transparent.
      mWebView.setBackgroundColor(0x00000000);

      Bugsnag.addMetadata("Q2", "user-agent", mWebView.getSettings().getUserAgentString());

      // Extracts the token from "Chrome" up to the next space. If "Chrome" starts at index 40 and
      // the next space is at 53, substring(40, 53) stores the 13 characters between them.
      int indexOfChrome = mWebView.getSettings().getUserAgentString().indexOf("Chrome");
      int indexOfChromeEnd = mWebView.getSettings().getUserAgentString().indexOf(' ', mWebView.getSettings().getUserAgentString().indexOf("Chrome"));

      // Both indexes must be positive: the first fails when "Chrome" is absent, and the second
      // fails when it is the last token and no space follows.
      if((indexOfChrome > 0) && (indexOfChromeEnd > 0)) {
         Bugsnag.addMetadata("Q2", "chrome_version", mWebView.getSettings().getUserAgentString().substring(indexOfChrome, indexOfChromeEnd));
      }

      mWebUiClient = new WebUiClient(mWebView, null, context);
      mWebView.setWebViewClient(mWebUiClient);

      // The stack manager is fetched for the hosting activity, and this view becomes its bottom
      // entry, which removeWebView treats as the one that is never popped.
      webStackManager = WebStackManager.get(getActivity());
      webStackManager.pushWebView(mWebView);

      // Extensions are built in sequence inside one try, so an exception from any constructor
      // skips all later ones. The interface registration and the load below still run.
      try {
         settings = new SettingsExtension(context, mWebView);
         camera = new CameraExtension(this, mWebView);
         keychain = new KeychainExtension(context, mWebView);
         pdfExtension = new PdfDownloadExtension(context, mWebView);
         toastExtension = new ToastExtension(context, mWebView);
         openSubAppExtension = new OpenSubAppExtension(context, mWebView);
         runJavascriptExtension = new RunJavascriptExtension(context, mWebView);
         q2AdListener = (Q2AdListener) context;
         smartAdResponseExtension = new SmartAdResponseExtension(context, q2AdListener, mWebView);
         pushNotificationExtensionV2 = new PushNotificationExtensionV2(context, mWebView);
         pushNotificationExtensionV1 = new PushNotificationExtensionV1(mWebView);
         logOutExtension = new LogOutExtension(context, mWebView);
         throwEventExtension = new ThrowEventExtension(context, mWebView);
         enrollmentExtension = new EnrollmentExtension(mWebView);
         eventsExtension = new EventsExtension(context, mWebView);
         mobileBrowserExtension = new MobileBrowserExtension(context, mWebView);
         moduleExtension = new ModulesExtension(context, mWebView);
         qrCaptureExtension = new QrCaptureExtension(this, mWebView);
         shareExtension = new ShareExtension(context, mWebView);
         topBarHeight = new TopBarHeight(context, mWebView);
         authExtension = new AuthExtension(context, mWebView);
         // optBoolean falls back to false when the key is missing, so the native menu extension
         // exists only when the setting is explicitly true.
         if (Settings.getInstance().getAllSettings(context).optBoolean("nativeMenu", false)) {
            menu = new MenuExtension(context, mWebView);
         }

         //Instantiate every enabled module of type ModuleTypes.UUX_WEB_EXTENSION.
         uuxWebExtensions = new ArrayList<>();
         // The enabled-modules map has no entry when no module of this type is enabled, hence the
         // null check. A module whose instance is not a BaseExtension throws here and ends the
         // loop through the outer catch.
         List<MobModule> uuxWebExtensionModules = MobModuleStore.getInstance().getEnabledModules().get(ModuleTypes.UUX_WEB_EXTENSION);
         if (null != uuxWebExtensionModules) {
            for (MobModule uuxWebExtension : uuxWebExtensionModules) {
               uuxWebExtensions.add((BaseExtension) MobModuleStore.getInstance().instantiateMobModule(uuxWebExtension, this, mWebView));
            }
         }
      } catch (Exception ex) {
         Log.d(TAG, "Exception registering java script interface: " + ex.getMessage());
         Bugsnag.notify(ex);
      }

      // Page scripts can call this fragment as __container__, reaching only the methods marked
      // @JavascriptInterface.
      mWebView.addJavascriptInterface(this, "__container__");

      // The view is handed over before loading starts, so the controller already holds the view it
      // loads into.
      LoginStateController.getInstance().setUuxWebViewInitialized(mWebView);
      LoginStateController.getInstance().startLoadingUUX();

      return mWebView;
   }

   @Override
   protected String setFragmentTAG() {
      return TAG;
   }

   /**
    * Called from page script on the WebView's bridge thread rather than the UI thread; it only
    * posts an event, so subscribers run on that thread too.
    */
   @JavascriptInterface
   public void containerPluginBaseLoaded() {
      ObserverBus.getInstance().postToDefault(new PluginBaseLoadedEvent());
   }

   @JavascriptInterface
   public void containerLoadedFully() {
      Log.d(TAG, "ContainerLoadedFully called");
   }

   public interface OnBrowserEventListener {
      void onClose();
   }

   /**
    * INVISIBLE hides the view but keeps its layout space, unlike GONE.
    */
   public void hideWebView() {
      mWebView.setVisibility(View.INVISIBLE);
   }


   /**
    * If initialize has not run, mWebView is null. getParent then throws inside the try, the
    * exception is logged, and the method returns null, leaving the fragment without a view.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

      //Detach mWebView from any previous parent on every call to onCreateView.
      try {
         ViewGroup parentViewGroup = ((ViewGroup) mWebView.getParent());
         if (parentViewGroup != null) {
            parentViewGroup.removeView(mWebView);
         }
      } catch(Exception e){
         Log.d(TAG, "Exception removing mWebView: " + e.getMessage());
         // The exception message goes into the breadcrumb metadata so it travels with later
         // Bugsnag reports.
         Bugsnag.leaveBreadcrumb("Exception removing mWebView", new HashMap<String,Object>() {
            {put("message", e.getMessage());}
         }, BreadcrumbType.ERROR);

      }

      // we can just return our webview instance
      return mWebView;
   }

   /**
    * resultCode is passed on unchanged and is not checked here, so each extension receives its
    * result whether or not the launched activity succeeded.
    */
   @Override
   public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
      //if the camera has not been registered yet, only defer to super
      if (camera == null) {
         super.onActivityResult(requestCode, resultCode, intent);
         return;
      }

      // The camera's result goes to the camera extension and the QR capture's to the QR capture
      // extension. Either way, super still receives the result afterwards.
      if (requestCode == Camera2Activity.CAMERA_REQUEST) {
         camera.handleResult();
      } else if (requestCode == QrCaptureActivity.CAPTURED_QR_CODE_REQUEST) {
         qrCaptureExtension.handleResult(intent);
      }

      super.onActivityResult(requestCode, resultCode, intent);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode,
                                          String permissions[],
                                          int[] grantResults) {
      // The audio and video codes are handled only by the chrome client. If there is no chrome
      // client, the result is dropped rather than passed to super.
      switch (requestCode) {
         // Both codes fall through to the same handler, which receives the original request code
         // so it can tell them apart.
         case Permissions.CHROME_CLIENT_RECORD_AUDIO_PERMISSION_REQUEST:
         case Permissions.CHROME_CLIENT_RECORD_VIDEO_PERMISSION_REQUEST: {
            if(null != mWebView.getQ2WebChromeClient())
               mWebView.getQ2WebChromeClient().onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
         }
         default: {
            // Any other request code goes to the base fragment's handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         }
      }
   }

   @org.greenrobot.eventbus.Subscribe
   public void freezeOnline(FreezeOnlineEvent event) {
      pauseTimers();
   }

   @org.greenrobot.eventbus.Subscribe
   public void unFreezeOnline(UnFreezeOnlineEvent event) {
      resumeTimers();
   }

   @org.greenrobot.eventbus.Subscribe
   public void onBackPressed(BackButtonPressedEvent event){
      removeWebView();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onDestroy() {
      // Unregistering first stops bus events from reaching a destroyed fragment. The login state
      // is reset only after that.
      ObserverBus.getInstance().unregisterFromDefault(this);
      LoginStateController.getInstance().resetAll();
      super.onDestroy();
   }

   /**
    * Pauses the main view first, then every view on the stack. resumeTimers below mirrors this
    * order.
    */
   private void pauseTimers() {
      mWebView.pauseTimers();
      for (WebView webView : webStackManager.getWebViewStack()) {
         webView.pauseTimers();
      }
   }

   private void resumeTimers() {
      mWebView.resumeTimers();
      for (WebView webView : webStackManager.getWebViewStack()) {
         webView.resumeTimers();
      }
   }

   /**
    * Pops one stacked browser view. Nothing happens when either stack is empty or when the main
    * view is already on top, so the base view is never removed.
    */
   public static void removeWebView() {
      if(!webStackManager.getBrowserNavigationViewStack().empty() && !webStackManager.getWebViewStack().empty()){
         if( webStackManager.peekWebView() != mWebView ) {
            // Each pop takes one web view and its matching navigation bar together, keeping the
            // two stacks in step.
            WebView topWebView = webStackManager.popWebView();
            BrowserNavigationView browserNavigationView = webStackManager.popBrowswerNavigationView();
            // If the view now on top is the main view, only the popped view's bar is hidden, since
            // the main view has no bar of its own to show.
            if(webStackManager.peekWebView() == mWebView) {
               ObserverBus.getInstance().postToDefault(new BrowserNavigationBarToggleEvent(browserNavigationView, false));
               ViewGroup parent = (ViewGroup) topWebView.getParent();
               // The popped view is detached before its replacement is added to the same parent,
               // and destroyed only after detaching, so the parent never holds both views at once.
               parent.removeView(topWebView);
               parent.addView(mWebView);
               topWebView.destroy();
               webStackManager.peekWebView().requestFocus();
            } else {
               ObserverBus.getInstance().postToDefault((new BrowserNavigationBarToggleEvent(browserNavigationView, false)));
               ViewGroup parent = (ViewGroup) topWebView.getParent();
               parent.removeView(topWebView);
               ObserverBus.getInstance().postToDefault((new BrowserNavigationBarToggleEvent(webStackManager.peekBrowswerNavigationVew(), true)));
               parent.addView(webStackManager.peekWebView());
               topWebView.destroy();
               webStackManager.peekWebView().requestFocus();
            }
         }
      }
   }

   @org.greenrobot.eventbus.Subscribe
   public void onRunJavascriptEvent(final RunJavascriptEvent event) {
      // With a callback, evaluation is posted to the UI thread so the callback fires there.
      // Without one, the script is evaluated directly on the thread that posted the event.
      if (null != event.getCallback()) {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               mWebView.evaluateJavascript(event.getJavascript(), event.getCallback());
            }
         });
      } else {
         mWebView.evaluateJavascript(event.getJavascript(), null);
      }
   }

   /**
    * Returns the field itself rather than a copy. It is null before initialize and partly filled
    * if module instantiation threw.
    */
   public List<BaseExtension> getUuxWebExtensions() {
      return uuxWebExtensions;
   }
}
