package webbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request from the web application: {"action": "<handler name>", "callbackId": "<id>",
 * "data": {...}}. Text that is not a JSON object gives a request without action, which the bridge
 * answers with an error.
 */
public class BridgeRequest {
    private final String action;
    private final String callbackId;
    private final JSONObject data;

    public BridgeRequest(String json) {
        JSONObject request;
        try {
            // valueOf turns null into "null", which is no object and also gives the empty request.
            request = new JSONObject(String.valueOf(json));
        } catch (JSONException e) {
            request = new JSONObject();
        }
        // Absent keys give null, not an empty string.
        action = request.optString("action", null);
        callbackId = request.optString("callbackId", null);
        // Data that is not an object also gives null.
        data = request.optJSONObject("data");
    }

    public String getAction() { return action; }

    public String getCallbackId() { return callbackId; }

    /**
     * The request's data object, or null when it has none.
     */
    public JSONObject getData() { return data; }
}
