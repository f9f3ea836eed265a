/*
 * Turns the request's data into a BridgeEvent marked as coming from the web, passes it to the
 * listener given at construction, then answers success with an EVENT_RAISED information result.
 * Missing data or an unknown level throws BridgeException before the listener is called, so
 * neither the event nor this handler's reply happens.
 */
package webbridge;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import events.BridgeEvent;
import events.EventLevel;
import events.EventListener;
import events.EventSource;

/**
 * Handles the "utility" action: the web application raises an event to the host through the
 * bridge's event listener. Data: {"name", "level": INFORMATION|WARNING|ERROR, "message",
 * "args": {...}}.
 */
public class UtilityHandler extends BridgeHandler {
    private final EventListener eventListener;

    public UtilityHandler(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public String getName() {
        return "utility";
    }

    @Override
    public void handle(BridgeRequest request, ResponseCallback callback, Context context) throws BridgeException {
        JSONObject data = request.getData();
        if (data == null) {
            throw new BridgeException("No event data");
        }
        EventLevel level;
        try {
            // An absent level defaults to INFORMATION; valueOf is case-sensitive, so "ERROR" works
            // but "error" throws.
            level = EventLevel.valueOf(data.optString("level", EventLevel.INFORMATION.name()));
        } catch (IllegalArgumentException e) {
            throw new BridgeException("Unknown event level", e);
        }
        // Args are flattened to strings: optString turns {"count": 3} into "3", and a nested
        // object into its JSON text.
        HashMap<String, String> args = new HashMap<>();
        JSONObject jsonArgs = data.optJSONObject("args");
        if (jsonArgs != null) {
            for (Iterator<String> keys = jsonArgs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                args.put(key, jsonArgs.optString(key));
            }
        }
        // A missing name or message becomes an empty string through optString.
        eventListener.onEventReceived(new BridgeEvent(data.optString("name"), level, EventSource.WEB,
                data.optString("message"), args));

        BridgeResult result = BridgeResult.information(BridgeErrorCode.EVENT_RAISED, BridgeErrorCode.EVENT_RAISED.toString());
        // The request's data is echoed back with no response object.
        callback.onResponse(new BridgeResponse(request.getCallbackId(), getName(), null, data, true, result));
    }
}
