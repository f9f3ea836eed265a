package com.q2.app.core.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Camera capabilities of the device.
 */
public final class Camera {
    private Camera() {
    }

    /**
     * True when the device has a camera facing away from the screen.
     */
    public static boolean hasBackCamera(Activity activity) {
        // FEATURE_CAMERA covers only a rear camera, so a device with just a front camera gives
        // false.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
