package com.q2.app.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public final class Alerts {
    private Alerts() {
    }

    /**
     * Shows the message as a toast; call on the main thread.
     */
    public static void alert(Context context, String message) {
        // Shown with the long duration; the application context works here too.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
