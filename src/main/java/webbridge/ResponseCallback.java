package webbridge;

/**
 * Callback interface for handling bridge responses.
 *
 * This functional interface defines the contract for components that can send
 * BridgeResponse objects back to the web application. Implementations typically
 * handle the communication mechanism (WebView, JavaScript callback, etc.).
 */
public interface ResponseCallback {
    /**
     * Implementations may be called from background threads, for example by executeInBackground.
     */
    void onResponse(BridgeResponse r);
}
