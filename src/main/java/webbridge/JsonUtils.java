package webbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for JSON operations within the bridge.
 *
 * Provides helper methods for putting values into JSON objects safely.
 */
public class JsonUtils {
    /**
     * Puts a value into a JSONObject with error handling.
     *
     * @param json the target JSONObject
     * @param key the key for the value
     * @param value the value to put (must be a valid JSON type)
     * @throws BridgeException if the value is not a valid JSON type or operation fails
     */
    public static void putJsonValue(JSONObject json, String key, Object value) throws BridgeException {
        // Turns the checked JSONException into BridgeException so handlers have one exception type
        // to throw.
        try {
            json.put(key, value);
        } catch (JSONException je) {
            // A null key shows as NULL in the message, and the original exception is kept as the
            // cause.
            throw new BridgeException(String.format("Error putting JSON value for '%s'", key==null ? "NULL" : key), je);
        }
    }
}
