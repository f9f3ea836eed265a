package events;

import android.util.Log;

/**
 * Listener used when the host gives none: writes each event to the log, errors as errors.
 */
public class DefaultEventListener implements EventListener {
    private static final String TAG = "DeviceBridge";

    @Override
    public void onEventReceived(BridgeEvent event) {
        // WARNING logs at info level like INFORMATION; only ERROR logs as an error.
        if (event.getLevel() == EventLevel.ERROR) {
            Log.e(TAG, event.toString());
        } else {
            Log.i(TAG, event.toString());
        }
    }
}
