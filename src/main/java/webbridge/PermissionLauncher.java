package webbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.fis.digitalpayments.sdk.core.AcquirePermissionActivity;

/**
 * Launches permission requests through AcquirePermissionActivity.
 *
 * This utility class starts the AcquirePermissionActivity to handle permission
 * requests from the bridge. It sets up a ResultReceiver to communicate results
 * back to the calling component via callback.
 */
class PermissionLauncher {

    /**
     * Launches a permission request activity for the specified permission.
     *
     * @param permissionId the permission ID string
     * @param callback the callback to invoke with the permission result
     * @param appContext the application context to start the activity
     */
    static void launch(String permissionId, PermissionCallback callback, Context appContext, boolean enableDisclosure) {
        Intent intent = new Intent(appContext, AcquirePermissionActivity.class); // from the SDK
        // Starting an activity from a non-activity context needs NEW_TASK, otherwise startActivity
        // fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissionId",permissionId);
        intent.putExtra("enableDisclosure", enableDisclosure);
        // The Handler on the main looper makes every permission callback run on the main thread.
        intent.putExtra("PERMISSION_RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Codes other than 100, 101 and 102 are ignored. No callback fires, so the request
                // never gets a response.
                switch (resultCode)
                {
                    case 100: // granted
                        callback.onGranted();
                        return;

                    case 101: // denied
                        callback.onDenied();
                        return;

                    // This is the last case, so it needs no return.
                    case 102: // permanently denied
                        callback.onPermanentlyDenied();
                }
            }
        });
        // The method returns right away, and the result arrives later through the receiver.
        appContext.startActivity(intent);
    }
}
