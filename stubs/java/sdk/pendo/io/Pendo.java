/*
 * A stand-in for the analytics SDK sdk.pendo.io, which no registry serves: only the members the
 * app calls. It keeps the key and the current visitor and writes tracked events to the log.
 */
package sdk.pendo.io;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class Pendo {
    private static final String TAG = "Pendo";
    private static String apiKey;
    private static String visitorId;
    private static String accountId;

    private Pendo() {
    }

    /**
     * Without an API key set-up fails; sessions need a completed set-up.
     */
    public static synchronized void setup(Application application, String apiKey, Object options,
                                          PendoPhasesCallbackInterface callback) {
        callback.onInitStarted();
        if (application == null || apiKey == null || apiKey.isEmpty()) {
            callback.onInitFailed();
            return;
        }
        Pendo.apiKey = apiKey;
        callback.onInitComplete();
    }

    public static synchronized void startSession(String visitorId, String accountId,
                                                 Map<String, Object> visitorData, Map<String, Object> accountData) {
        if (apiKey == null) {
            throw new IllegalStateException("Pendo.setup has not completed");
        }
        Pendo.visitorId = visitorId;
        Pendo.accountId = accountId;
        Log.d(TAG, "session started for " + visitorId + " / " + accountId);
    }

    public static void switchVisitor(String visitorId, String accountId,
                                     Map<String, Object> visitorData, Map<String, Object> accountData) {
        startSession(visitorId, accountId, visitorData, accountData);
    }

    public static synchronized void endSession() {
        Log.d(TAG, "session ended for " + visitorId);
        visitorId = null;
        accountId = null;
    }

    /**
     * Events outside a session are dropped.
     */
    public static synchronized void track(String event, Map<String, Object> properties) {
        if (visitorId == null) {
            Log.d(TAG, "no session, event dropped: " + event);
            return;
        }
        Log.d(TAG, visitorId + " / " + accountId + ": " + event + " " + properties);
    }
}
