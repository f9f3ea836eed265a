/*
 * A stand-in for the analytics SDK sdk.pendo.io, which no registry serves: its logger.
 */
package sdk.pendo.io.logging;

import android.util.Log;

public final class PendoLogger {
    private PendoLogger() {
    }

    public static void w(Throwable throwable, String message) {
        Log.w("Pendo", message, throwable);
    }
}
