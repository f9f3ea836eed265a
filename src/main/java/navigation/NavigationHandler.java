package navigation;

import android.content.Context;

import webbridge.BridgeErrorCode;
import webbridge.BridgeHandler;
import webbridge.BridgeRequest;
import webbridge.BridgeResponse;
import webbridge.BridgeResult;
import webbridge.ResponseCallback;

/**
 * Handles the "navigation" action: the web application asks to leave its screen and go back to
 * the previous one. The reply carries NAVIGATE_BACK, which the bridge raises as an event to the
 * host that owns the screen.
 */
public class NavigationHandler extends BridgeHandler {

    public String getName() {
        return "navigation";
    }

    @Override
    public void handle(BridgeRequest request, ResponseCallback callback, Context context) {
        // The error result is the signal, not a failure: the bridge raises NAVIGATE_BACK to the
        // host, which leaves the screen.
        BridgeResult result = BridgeResult.error(BridgeErrorCode.NAVIGATE_BACK, BridgeErrorCode.NAVIGATE_BACK.toString());
        // No answer body; the request's data is echoed.
        callback.onResponse(new BridgeResponse(request.getCallbackId(), getName(), null, request.getData(), false, result));
    }
}
