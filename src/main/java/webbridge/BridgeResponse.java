package webbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one BridgeRequest. It reaches the web application as a window event named
 * DeviceBridge.name whose detail is {"callbackId", "action", "success", "response", "data",
 * "result": {"status", "errorCode", "message"}}; absent values are left out.
 */
public class BridgeResponse {
    private final String callbackId;
    private final String action;
    private final JSONObject response;
    private final JSONObject data;
    private final boolean success;
    private final BridgeResult result;

    /**
     * @param callbackId the request's callback id
     * @param action the handler that answers, null for bridge errors
     * @param response the handler's answer, or null
     * @param data the request's data, sent back so the web side can match the reply
     * @param success whether the request was carried out
     * @param result the result level, code and message, or null
     */
    public BridgeResponse(String callbackId, String action, JSONObject response, JSONObject data,
                          boolean success, BridgeResult result) {
        this.callbackId = callbackId;
        this.action = action;
        this.response = response;
        this.data = data;
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() { return success; }

    /**
     * The result's message, or null for a response without a result.
     */
    public String getMessage() { return result == null ? null : result.getMessage(); }

    /**
     * A javascript: URL that dispatches the response to the web application.
     */
    public String getUrl() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, which is how absent values are left out.
            json.put("callbackId", callbackId);
            json.put("action", action);
            json.put("success", success);
            json.put("response", response);
            json.put("data", data);
            if (result != null) {
                JSONObject jsonResult = new JSONObject();
                // Status goes out as text.
                jsonResult.put("status", String.valueOf(result.getStatus()));
                // A null code is left out like the other absent values.
                jsonResult.put("errorCode", result.getErrorCode() == null ? null : result.getErrorCode().toString());
                jsonResult.put("message", result.getMessage());
                json.put("result", jsonResult);
            }
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which are never put here
        }
        // The JSON text is spliced in as an object literal; DeviceBridge.name sits inside single
        // quotes and must not hold one. Callback id "7", success true and nothing else give detail
        // {"callbackId":"7","success":true}.
        return "javascript:(function(){window.dispatchEvent(new CustomEvent('" + DeviceBridge.name
                + "',{detail:" + json + "}));})()";
    }
}
