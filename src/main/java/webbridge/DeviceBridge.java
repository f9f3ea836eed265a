package webbridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import app.contacts.ConfigHandler;
import navigation.NavigationHandler;
import events.DefaultEventListener;
import events.EventListener;

/**
 * Device bridge for WebView integration.
 *
 * The DeviceBridge provides a secure, JavaScript interface that enables three-way communication between:
 *
 * 1. Web Application - The web content loaded in the WebView
 * 2. Native Android SDK - This bridge implementation on the Android platform
 * 3. Device Hardware/OS services - Camera, biometrics, storage, and other device capabilities
 *
 * Security Architecture:
 * - Host-based security validation prevents unauthorized web applications from accessing device capabilities
 * - Allowed hosts are passed to the constructor
 * - All bridge requests are validated against allowed hosts before processing
 * - Unauthorized requests are silently ignored to prevent security probing
 *
 * Message Flow:
 * 1. Web application sends JSON request via the JavaScript interface's postMessage()
 * 2. Bridge validates the request and the calling host against security rules
 * 3. Valid requests are processed by registered BridgeHandler implementations
 * 4. Results are packaged as BridgeResponse objects and returned to the web application
 * 5. Responses are delivered via JavaScript callbacks or events in the WebView
 */
public class DeviceBridge {

    // JavaScript interface name for WebView integration
    public static final String name = "FISDigitalPaymentsDeviceBridge";

    // WebView instance for communication with the web application
    private final WebView webView;

    // Application context for accessing Android system services
    private final Context appContext;

    // Response handler for sending results back to the web application
    private final WebViewResponder responder;

    // Registry of action handlers for different bridge operations
    private final Map<String, BridgeHandler> handlers;

    // Default handler for utility operations
    private final UtilityHandler utilityHandler;

    // Event listener for bridge events and errors
    private EventListener eventListener;

    // Allowed host names for security validation (whitelist)
    // Only requests from these hosts will be processed
    private final String[] allowedHosts;

    /**
     * Constructor method.
     *
     * @param appContext the application context for accessing Android system services
     * @param webView the WebView instance to communicate with the web application
     * @param allowedHosts array of allowed host names for security validation (web hosts and also known deep link web uri)
     * @param eventListener event listener for bridge events and errors, or null to use default
     * @param enableDisclosure whether permission request disclosure is enabled
     */
    public DeviceBridge(Context appContext, WebView webView, String[] allowedHosts, EventListener eventListener, boolean enableDisclosure) {
        // Store the event-listener, use default otherwise
        this.eventListener = eventListener;

        // Store application context for system service access
        this.appContext = appContext.getApplicationContext(); // Use only the application context

        // Store WebView reference for JavaScript communication
        this.webView = webView;

        // Use default event listener if none provided
        if (this.eventListener == null)
            this.eventListener = new DefaultEventListener();

        // Create response handler for sending results back to the web application
        responder = new WebViewResponder(webView, this.eventListener);

        // Initialize action handler registry
        handlers = new HashMap<>();

        // Register the default device handler for utility operations
        utilityHandler = new UtilityHandler(this.eventListener);
        // The map is keyed by getName(). A later handler with the same name replaces an earlier
        // one, so registration order decides which handler wins.
        handlers.put(utilityHandler.getName(), utilityHandler);

        // Register the Config bridge handler for SDK configuration access
        ConfigHandler configHandler = new ConfigHandler(enableDisclosure);
        handlers.put(configHandler.getName(), configHandler);

        // Register the Navigation bridge handler for app lifecycle control
        NavigationHandler navigationHandler = new NavigationHandler();
        handlers.put(navigationHandler.getName(), navigationHandler);

        // Register the DeviceInfo bridge handler for comprehensive device information
        DeviceInfoHandler deviceInfoHandler = new DeviceInfoHandler();
        // Put any new handlers before normalizeHosts. Registration does not depend on the hosts,
        // but keep construction in this order.
        handlers.put(deviceInfoHandler.getName(), deviceInfoHandler);

        // host names are in lower letters and without http/https
        this.allowedHosts = normalizeHosts(allowedHosts);

        // Note: Additional handlers can be registered here for other bridge operations
    }

    /**
     * Converts a string of host-names to store them normalized lower-case without path, hash or query information.
     *
     * @param allowedHosts array of host names or url's
     * @return string array of plain host names in lower case for comparison
     */
    public static String[] normalizeHosts(String[] allowedHosts) {
        // Overwrites the caller's array in place and returns the same array. A null array or a
        // null entry throws NullPointerException.
        for (int i = 0; i < allowedHosts.length; i++) {
            String hostUrl = allowedHosts[i].toLowerCase();

            if (hostUrl.startsWith("http") || hostUrl.startsWith("https"))
            {
                // A URL with no host part stores null here, and a null entry never matches a
                // request.
                allowedHosts[i] = Uri.parse(hostUrl).getHost();
            }
            else
            {
                // Non-URL entries are only lower-cased, so a stray path or port left here makes
                // the entry unmatchable.
                allowedHosts[i] = hostUrl;
            }
        }

        return allowedHosts;
    }

    /**
     * Sends an internal error response back to the web application.
     *
     * @param request the original request that caused the error
     */
    private void sendInternalError(BridgeRequest request)
    {
        // Every failure that reaches this method gets the same code, whatever the cause.
        BridgeErrorCode errorCode = BridgeErrorCode.BRIDGE_REQUEST_PROCESSING_FAILED;

        // Uses ERROR level, unlike executeInBackground, which sends WARNING.
        BridgeResult result =
                BridgeResult.error(
                        errorCode,
                        errorCode.toString()
                );

        // Carries the request's callback id and data back so the web side can match the reply.
        BridgeResponse response = new BridgeResponse(
                request.getCallbackId(),
                null,
                null,
                request.getData(),
                false,
                result
        );

        // Send error response back to the web application
        responder.onResponse(response);

    }

    /**
     * Validates whether a URL's host is in the allowed hosts list.
     *
     * @param url the URL to validate
     * @param allowedHosts array of allowed host names for comparison
     * @return true if the URL's host is allowed, false otherwise
     */
    private static boolean isHostAllowed(String url, String[] allowedHosts) {
        // Extract host from URL (e.g., "www.example.com" from "https://www.example.com/path")
        Uri uri = Uri.parse(url);
        // The match is exact and case-sensitive. A subdomain such as "a.example.com" does not
        // match "example.com". The allowed list is lower-cased, but this host is not.
        String host = uri.getHost();

        // Check if the extracted host matches any allowed host
        boolean allowed = false;
        for (String allowedHost:allowedHosts) {
            // A URL with no host is never allowed, and an empty allowed list rejects every URL.
            allowed = host != null && host.equals(allowedHost);
            if (allowed) break;
        }

        // The method returns as soon as one entry matches, so duplicate entries have no effect.
        return allowed;
    }

    /**
     * JavaScript interface method called by the web application to send bridge requests.
     *
     * This is the primary entry point for communication from the web application to the native SDK.
     * The method performs security validation, request parsing, and delegates to appropriate handlers.
     *
     * Security Process:
     * 1. Validates the calling host against the allowed hosts whitelist
     * 2. Silently ignores unauthorized requests
     *
     * Processing Flow:
     * 1. Host validation against whitelist
     * 2. JSON parsing into BridgeRequest object
     * 3. Handler lookup based on action type
     * 4. Handler execution for known actions
     * 5. Error response for unknown actions
     *
     * @param json the JSON string containing the bridge request
     */
    @JavascriptInterface // Required annotation for JavaScript interface methods
    public void postMessage(final String json) {
        // Execute on the WebView's main thread to ensure thread safety
        webView.post(new Runnable() {
            // JavascriptInterface calls arrive on a background thread. WebView.getUrl and the
            // handlers need the main thread, so all the work is posted there.
            @Override
            public void run() {
                // SECURITY: Validate that the request comes from an allowed host
                // This prevents unauthorized web applications from accessing device capabilities
                if(!isHostAllowed(webView.getUrl(), allowedHosts))
                {
                    // Silently ignore unauthorized requests (no error response to prevent probing)
                    return;
                }

                // Parse the JSON request into a structured BridgeRequest object
                final BridgeRequest request = new BridgeRequest(json);

                // Look up the appropriate handler for this action
                if (handlers.containsKey(request.getAction())) {
                    // The key check has already passed. The null check below only matters if a
                    // null value was stored under this action.
                    BridgeHandler handler = handlers.get(request.getAction());

                    if (handler != null) {
                        // Only BridgeException becomes an error response. Runtime exceptions from
                        // a handler go up to the main thread.
                        try {
                            // Delegate to the specific handler for this action type
                            handler.handle(request, responder, appContext);
                        } catch (BridgeException e) {
                            // The web app sees a generic error, and the details of the exception
                            // are dropped.
                            sendInternalError(request);
                        }
                    } else {
                        sendInternalError(request);
                    }

                } else {
                    // An unknown action gets an error reply, unlike a disallowed host, which gets
                    // no reply at all.
                    sendInternalError(request);
                }
            }
        });
    }
}
