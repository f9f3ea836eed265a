/*
 * Stand-in for the APIGuard API-protection SDK (com.talradex.APIGuard), which no registry serves.
 * It has only the two members ServiceBuilder calls. It adds no headers of its own and keeps none
 * of the response headers it is given: requests go out with the app's own headers only.
 */
package com.talradex;

import java.util.HashMap;
import java.util.Map;

public class APIGuard {

    /**
     * Headers to add to a request for the given URL and body. The map is new and mutable on every
     * call, because ServiceBuilder puts its own "Mob" header into it.
     */
    public Map<String, String> getRequestHeaders(String url, byte[] body) {
        return new HashMap<>();
    }

    /**
     * Takes the response headers of a guarded request (one value per name).
     */
    public void parseResponseHeaders(Map<String, String> headers) {
    }
}
