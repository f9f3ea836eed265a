package com.q2.app.core.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wraps permission checks and requests for one activity, which every check, request and rationale
 * toast goes through.
 */
public class Permissions {

    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 4;
    public static final int MULTIPLE_PERMISSIONS = 5;
    public static final int FINE_LOCATION_REQUEST_CODE = 6;
    public static final int CHROME_CLIENT_RECORD_AUDIO_PERMISSION_REQUEST = 7;
    public static final int CHROME_CLIENT_RECORD_VIDEO_PERMISSION_REQUEST = 8;

    Activity activity;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    public interface PermissionsRequest {
        void onPermissionsRequested();
    }

    private void callPermissionsRequestCallback(PermissionsRequest callback) {
        if (callback != null)
            callback.onPermissionsRequested();
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionForFingerprint() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the permissions that have not been granted yet
     *
     * @param permissions An array of permission strings to check
     * @return a list of the permissions that are not granted
     */
    public ArrayList<String> filterOutGrantedPermissions(String... permissions) {
        ArrayList<String> allowed = new ArrayList<>();
        for (String perm : permissions) {
            if (!isPermissionGranted(perm)) {
                allowed.add(perm);
            }
        }
        return allowed;
    }

    /**
     * Returns the permissions in order up to the first one that should show a
     * rationale to the user. For that permission the rationale is shown in a
     * toast and it is left out, along with every permission after it.
     * If none of the permissions need to show a rationale, all of them are
     * returned.
     *
     * @param permissions the permissions to filter
     * @return the permissions that can be requested
     */
    public ArrayList<String> filterOutPermissionsNeedingRationale(ArrayList<String> permissions) {
        ArrayList<String> allowed = new ArrayList<>();
        for (String perm : permissions) {
            // Shows the toast for this permission and leaves it and all later ones out of the
            // result.
            if (shouldShowPermissionRationale(perm)) {
                showPermissionRationale(perm);
                return allowed;
            }
            allowed.add(perm);
        }
        return allowed;
    }

    protected boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForFingerprint() {

        // When a rationale is due, only the toast is shown and no request is made this time.
        if (shouldShowPermissionRationale(Manifest.permission.USE_FINGERPRINT)) {

            Toast.makeText(activity,
                    getPermissionRationale(Manifest.permission.USE_FINGERPRINT),
                    Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .USE_FINGERPRINT}, FINGERPRINT_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Method that prompts the system for one or more permissions
     * @param fragment fragment needs it for callbacks
     * @param callback will be called after the permissions have been requested
     * @param permissions any number of permissions
     */
    public void requestPermissions(
            Fragment fragment, PermissionsRequest callback, String... permissions) {
        // Granted permissions are dropped first, so a rationale toast is only shown for a
        // permission that still needs granting.
        ArrayList<String> allowed = filterOutGrantedPermissions(permissions);
        // Stops at the first permission needing a rationale, so for [CAMERA, RECORD_AUDIO] where
        // CAMERA needs one, nothing is requested.
        allowed = filterOutPermissionsNeedingRationale(allowed);

        // Nothing left to ask for, so no request is made and the callback is not called.
        if (allowed.isEmpty()) {
            return;
        }

        // Copies into a String[] because the request calls take an array, not a list.
        String[] allowedPermissionsStringArray =
                Arrays.copyOf(allowed.toArray(), allowed.size(), String[].class);
        // With a fragment the result is delivered to that fragment; otherwise it goes to the
        // activity. Both use MULTIPLE_PERMISSIONS as the request code.
        if (fragment != null) {
            fragment.requestPermissions(allowedPermissionsStringArray, MULTIPLE_PERMISSIONS);
            // The callback runs right after the request is issued, not after the user answers.
            callPermissionsRequestCallback(callback);
        } else {
            ActivityCompat.requestPermissions(activity, allowedPermissionsStringArray, MULTIPLE_PERMISSIONS);
            callPermissionsRequestCallback(callback);
        }
    }

    protected boolean shouldShowPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    protected void showPermissionRationale(String permission) {
        String msg = getPermissionRationale(permission);
        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the toast text for a permission, or null when none is defined.
     */
    private String getPermissionRationale(String permission) {
        switch (permission) {
            case Manifest.permission.USE_FINGERPRINT:
                return "Fingerprint Sensor permission needed. Please allow in App Settings " +
                        "for additional functionality.";
            case Manifest.permission.CAMERA:
                return "Camera permission needed. Please allow in App Settings for additional " +
                        "functionality.";
            case Manifest.permission.RECORD_AUDIO:
                return "Microphone permission needed for recording. Please allow in App " +
                        "Settings for additional functionality.";
            default:
                // Only fingerprint, camera and microphone have texts; any other permission is
                // logged and gets null, so no toast appears.
                Log.e("Permissions", permission + ": does not have a defined permission " +
                        "rationale");
                return null;

        }
    }
}
