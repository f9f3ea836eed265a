package webbridge;

import android.content.Context;

/**
 * Abstract base class for bridge handlers.
 *
 * Bridge handlers process BridgeRequest objects and may send responses
 * via the ResponseCallback. Subclasses must implement the handle method.
 */
public abstract class BridgeHandler {
    /**
     * Runs on the WebView main thread, because postMessage posts it there. If it throws
     * BridgeException, the web app gets a generic BRIDGE_REQUEST_PROCESSING_FAILED error instead.
     */
    public abstract void handle(final BridgeRequest request, final ResponseCallback callback, Context context)  throws BridgeException;

    /**
     * Sends a warning response carrying the given error code on a background thread.
     */
    static void executeInBackground(final BridgeRequest request, final ResponseCallback callback, final BridgeErrorCode errorCode)
    {
        // Each call starts a new thread, so the callback runs off the main thread.
        // WebViewResponder posts back to the WebView itself.
        new Thread(new Runnable() {
            public void run() {

                // Build the response
                BridgeResult result = BridgeResult.warning(
                        errorCode,
                        errorCode.toString()
                );

                // Reports at WARNING level, not ERROR. The message is the enum constant's name.
                BridgeResponse response = new BridgeResponse(
                        request.getCallbackId(),
                        null,
                        null,
                        request.getData(),
                        false,
                        result
                );

                // Send response to the web application
                callback.onResponse(response);
            }
        }).start();
    }

    /**
     * Requests a permission using the PermissionLauncher.
     *
     * @param permission the permission ID string
     * @param callback the PermissionCallback to handle results
     * @param appContext the application context to use for launching the permission request
     */
    protected void requestPermission(String permission, PermissionCallback callback, Context appContext, boolean enableDisclosure) {
        // The launcher adds FLAG_ACTIVITY_NEW_TASK, which lets the application context start an
        // activity.
        PermissionLauncher.launch(permission, callback, appContext, enableDisclosure);
    }
}
