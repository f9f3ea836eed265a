/*
 * Customizes how the app's web views deal with the browser side of a page. Console messages go to
 * logcat, and errors also leave a crash-reporting breadcrumb. A popup becomes a new web view
 * pushed on the stack, and uploads go through a system file chooser. Geolocation and camera or
 * microphone requests are allowed only for the host of the configured target URL and only with the
 * matching Android permission. The constructor registers on the default observer bus so location
 * results arrive in receivedPermissionsEvent. Camera and audio results come in through the public
 * onRequestPermissionsResult, so the origin, callback and request fields hold pending state
 * between asking and answering.
 */
package com.q2.app.core.online;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.BrowserNavigationBarToggleEvent;
import com.q2.app.core.events.core.PermissionsResultEvent;
import com.q2.app.core.ui.BrowserNavigationView;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Permissions;
import com.q2.app.core.utils.Settings;

import org.greenrobot.eventbus.Subscribe;

import logging.LogHolder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class Q2WebChromeClient extends WebChromeClient {
  /**
   * These values equal the WebView PermissionRequest resource names, so they can be compared with
   * request.getResources() and passed to grant().
   */
  private static final String AUDIO_CAPTURE_RESOURCE = "android.webkit.resource.AUDIO_CAPTURE";
  private static final String TAG = "Q2WebChromeClient";
  private static final String VIDEO_CAPTURE_RESOURCE = "android.webkit.resource.VIDEO_CAPTURE";
  private Context mContext;
  /**
   * Origin and callback of the geolocation prompt that is waiting on the Android location dialog;
   * each new prompt clears both first.
   */
  private String mGeoLocationRequestOrigin = "";
  private GeolocationPermissions.Callback mGeoLocationCallback = null;
  /**
   * At most one web permission request waits for an Android result; a later request overwrites it.
   */
  private PermissionRequest mPermissionRequest;


  /**
   * The context is cast to Activity for location permission calls, so it must be one; registering
   * on the bus is what lets receivedPermissionsEvent run.
   */
  public Q2WebChromeClient(Context context) {
    mContext = context;
    ObserverBus.getInstance().registerToDefault(this);
  }


  @Override
  public void onCloseWindow(WebView window) {
    // Drops the top web view from the fragment's stack before the default handling.
    WebFragment.removeWebView();
    super.onCloseWindow(window);
  }

  @Override
  public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
    // Only ERROR-level messages become breadcrumbs, with level, text, source and line; every level
    // is still logged below.
    if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR){
      Bugsnag.leaveBreadcrumb("UUX Console Message", new HashMap<String, Object>() {{
        put("MessageLevel", consoleMessage.messageLevel());
        put("Message", consoleMessage.message());
        put("LineNumber", consoleMessage.lineNumber());
        put("SourceID", consoleMessage.sourceId());
      }}, BreadcrumbType.ERROR);
    }
    switch (consoleMessage.messageLevel()) {
      case TIP:
        Log.v(TAG, consoleMessage.message());
        break;
      case LOG:
        Log.i(TAG, consoleMessage.message());
        break;
      case WARNING:
        Log.w(TAG, consoleMessage.message());
        break;
      case ERROR:
        Log.e(TAG, consoleMessage.message());
        break;
      case DEBUG:
        Log.d(TAG, consoleMessage.message());
        break;
    }
    // Returning true marks the message as handled, so WebView does not log it again itself.
    return true;
  }


  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                Message resultMsg) {
    WebStackManager manager = WebStackManager.get(mContext);
    ViewGroup container = (ViewGroup) view.getParent();

    // Only the web view on top of the stack may open a window; returning false tells WebView that
    // no window was created.
    if (view != manager.peekWebView()) {
      return false;
    }

    // The popup replaces everything in the current container instead of being layered over it.
    container.removeAllViews();
    view.setVisibility(View.VISIBLE);

    BrowserNavigationView navigationBar = new BrowserNavigationView(mContext);

    NetworkedWebView webView = new NetworkedWebView(mContext);
    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);
    // set wide view port for javascript
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setAllowFileAccess(false);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setGeolocationEnabled(true);
    settings.setDomStorageEnabled(true);

    settings.setSupportMultipleWindows(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);

    webView.setWebViewClient(new WebUiClient(webView, navigationBar, mContext));
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(params);
    container.addView(webView);

    // Handing the new view back through the transport and sending the message is what makes
    // WebView load the popup's content into it; this must happen before returning true.
    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    transport.setWebView(webView);
    resultMsg.sendToTarget();

    // The navigation bar is pushed and shown before the web view is pushed, so the stack's bar
    // matches the new top view.
    manager.pushBrowswerNavigationView(navigationBar);

    ObserverBus.getInstance().postToDefault(new BrowserNavigationBarToggleEvent(navigationBar, Boolean.TRUE));
    manager.pushWebView(webView);

    return true;
  }


  @Override
  public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    // Clearing old pending state first means a denied or foreign origin can never reuse a callback
    // saved for an earlier prompt.
    mGeoLocationRequestOrigin = null;
    mGeoLocationCallback = null;
    if (!isTargetOrigin(origin)) {
      // Other hosts are refused and retain is false, so WebView does not remember the refusal.
      callback.invoke(origin, false, false);
      return;
    }
    if (ContextCompat.checkSelfPermission((Activity) mContext, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      mGeoLocationRequestOrigin = origin;
      mGeoLocationCallback = callback;
      // The request code must match the check in receivedPermissionsEvent, which answers the saved
      // callback.
      ActivityCompat.requestPermissions((Activity) mContext,
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
          Permissions.FINE_LOCATION_REQUEST_CODE);
    } else {
      // Permission already held: allow and retain, so WebView does not prompt again for this
      // origin.
      callback.invoke(origin, true, true);
    }
  }


  @Override
  public void onPermissionRequest(PermissionRequest request) {
    // Requests from other hosts are neither granted nor denied here.
    if (shouldProcessPermissionRequest(request)) {
      // Each resource is handled on its own; a request for audio and video calls askForPermission
      // twice with the same request object.
      for (String resource : request.getResources()) {
        switch (resource) {
          case (VIDEO_CAPTURE_RESOURCE): {
            askForPermission(Manifest.permission.CAMERA,
                Permissions.CHROME_CLIENT_RECORD_VIDEO_PERMISSION_REQUEST,
                request,
                VIDEO_CAPTURE_RESOURCE);
            break;
          }
          case (AUDIO_CAPTURE_RESOURCE): {
            askForPermission(Manifest.permission.RECORD_AUDIO,
                Permissions.CHROME_CLIENT_RECORD_AUDIO_PERMISSION_REQUEST,
                request,
                AUDIO_CAPTURE_RESOURCE);
            break;
          }
          default:
            // not handled at this point
            Log.d(TAG, "Request for unhandled permission: " + resource);
        }
      }
    }
  }


  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    // A callback left from an earlier chooser is answered with null so that chooser ends before a
    // new one starts.
    if (MainActivity.mInstance.getUploadFilePathCallback() != null) {
      MainActivity.mInstance.getUploadFilePathCallback().onReceiveValue(null);
      MainActivity.mInstance.setUploadFilePathCallback(null);
    }

    List<Intent> intentList = new ArrayList<>();

    boolean isAnyImage = false;

    if (fileChooserParams.getAcceptTypes() != null) {
      for (String accept : fileChooserParams.getAcceptTypes()) {
        if (accept.contains("image")) {
          isAnyImage = true;
          break;
        }
      }
    }

    if (isAnyImage) {
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      try {
        // The photo path is kept on the activity so the capture result can be found; if file
        // creation fails the camera intent is still offered, but without an output URI.
        File photoFile = createImageFile();
        MainActivity.mInstance.currentPhotoPath = photoFile.getAbsolutePath();

        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri photoUri = FileProvider.getUriForFile(MainActivity.mInstance, "com.example.sampleapp.mobile.production.fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      }
      catch (IOException ex) {
        LogHolder.tag(TAG).log("Error while creating the File" + ex.getMessage());
        Bugsnag.notify(ex);
      }
      intentList.add(takePictureIntent);

      // Picks an existing item from the shared images collection.
      Intent takeVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      intentList.add(takeVideoIntent);
    }

    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    contentSelectionIntent.setType("*/*");
    contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());

    Intent chooserIntent = Intent.createChooser(contentSelectionIntent, mContext.getResources().getString(R.string._t_mob_filechooser_title));
    // The camera and gallery intents appear as extra choices beside the generic picker.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

    // The callback is stored before launching; if it is still held when the next chooser opens,
    // the check at the top answers it with null.
    MainActivity.mInstance.setUploadFilePathCallback(filePathCallback);
    MainActivity.mInstance.startActivityForResult(chooserIntent, 6);

    if (isAnyImage) {
      // The camera permission is only asked for when image types are accepted, and it is asked
      // after the chooser is launched.
      if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
        ActivityCompat.requestPermissions(MainActivity.getInstance(), new String[]{Manifest.permission.CAMERA}, Permissions.CAMERA_PERMISSION_REQUEST_CODE);
      }
    }
    // Returning true tells WebView the callback will be invoked later.
    return true;
  }


  /**
   * Both branches of the rationale check make the same request; the request code decides what
   * grantPermission grants once the result comes back.
   */
  private void askForPermission(String androidPermission,
                                int permissionRequestCode,
                                PermissionRequest request,
                                String webPermission) {
    if (ContextCompat.checkSelfPermission(MainActivity.getInstance().getApplicationContext(),
        androidPermission) != PackageManager.PERMISSION_GRANTED) {
      // Kept until the permission result arrives
      mPermissionRequest = request;
      if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getInstance(), androidPermission)) {
        ActivityCompat.requestPermissions(MainActivity.getInstance(),
            new String[]{androidPermission},
            permissionRequestCode);
      }
      else {
        ActivityCompat.requestPermissions(MainActivity.getInstance(),
            new String[]{androidPermission},
            permissionRequestCode);

      }
    }
    else {
      // The code passed here picks the web resources to grant in grantPermission. Only the audio
      // and video codes grant anything.
      grantPermission(permissionRequestCode, request);
    }
  }


  /**
   * createTempFile puts generated characters between prefix and suffix, e.g. "camera_capture" +
   * digits + ".jpg"; if the external pictures directory is null the system temp directory is used.
   */
  private File createImageFile() throws IOException {
    String imageFileName = "camera_capture";
    File storageDir = MainActivity.mInstance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    return File.createTempFile(imageFileName, ".jpg", storageDir);
  }


  /**
   * Any code other than the audio and video ones returns without granting, which leaves the
   * request unanswered.
   */
  private void grantPermission(int permissionRequestCode, PermissionRequest request) {
    String[] webPermissions;
    switch (permissionRequestCode) {
      // Example: a request for audio and video with the camera allowed skips here, and the video
      // code then grants both.
      case Permissions.CHROME_CLIENT_RECORD_AUDIO_PERMISSION_REQUEST: {
        // A request that also asks for the camera is answered once, by the video code.
        if (Arrays.asList(request.getResources()).contains(VIDEO_CAPTURE_RESOURCE)) {
          return;
        }
        webPermissions = new String[]{AUDIO_CAPTURE_RESOURCE};
        break;
      }
      case Permissions.CHROME_CLIENT_RECORD_VIDEO_PERMISSION_REQUEST: {
        // The video code grants audio as well as video, so one camera grant answers both capture
        // resources.
        webPermissions = new String[]{AUDIO_CAPTURE_RESOURCE, VIDEO_CAPTURE_RESOURCE};
        break;
      }
      default:
        return;
    }
    request.grant(webPermissions);
  }


  /**
   * Only location results are handled here, and only the first grant result is read; the saved
   * origin and callback stay until the next prompt resets them.
   */
  @Subscribe
  public void receivedPermissionsEvent(PermissionsResultEvent event) {
    if (event.getRequestCode() == Permissions.FINE_LOCATION_REQUEST_CODE) {
      if (event.getGrantResults().length > 0 &&
          event.getGrantResults()[0] ==
              PackageManager.PERMISSION_GRANTED) {
        if (mGeoLocationCallback != null) {
          mGeoLocationCallback.invoke(mGeoLocationRequestOrigin, true, true);
        }
      }
      else {
        if (mGeoLocationCallback != null) {
          mGeoLocationCallback.invoke(mGeoLocationRequestOrigin, false, false);
        }
      }
    }
  }


  /**
   * Every result clears the pending web request whatever its request code, so a request is granted
   * or denied at most once.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (mPermissionRequest != null) {
      // Only the first result is read. Any value other than PERMISSION_DENIED counts as granted; an
      // empty result (the dialog was interrupted) counts as denied.
      if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
        grantPermission(requestCode, mPermissionRequest);
      }
      else {
        mPermissionRequest.deny();
      }
      mPermissionRequest = null;
    }
  }


  private boolean isTargetOrigin(String origin) {
    if (origin == null) {
      return false;
    }
    try {
      String targetUrlString = Settings.getInstance().getAllSettings(mContext).getString("targetURLBase").trim();
      URI targetURL = new URI(targetUrlString);
      String host = Uri.parse(origin).getHost();
      return host != null && host.equalsIgnoreCase(targetURL.getHost());
    } catch (JSONException | URISyntaxException e) {
      Log.d(TAG, "Exception getting URI from geolocation request: " + e.getMessage());
      return false;
    }
  }


  /**
   * Uses the same host rule as isTargetOrigin, but takes the origin from the request itself.
   */
  private boolean shouldProcessPermissionRequest(PermissionRequest request) {
    try {
      String targetUrlString = Settings.getInstance().getAllSettings(mContext).getString("targetURLBase").trim();
      URI targetURL = new URI(targetUrlString);
      return request.getOrigin().getHost().equalsIgnoreCase(targetURL.getHost());
    } catch (JSONException | URISyntaxException e) {
      // just deny if we can't get a valid URI
      Log.d(TAG, "Exception getting URI from permission request: " + e.getMessage());
      return false;
    }
  }
}
