package webbridge;

/**
 * Enumeration of error codes that can be returned by bridge operations.
 *
 * These error codes provide specific information about why a bridge operation failed,
 * allowing web applications to handle different error scenarios appropriately.
 * Each code represents a distinct failure mode in the bridge communication process.
 */
public enum BridgeErrorCode {
    /**
     * toString() of these constants is sent as the result message, so renaming a constant changes
     * the text the web app receives.
     */
    PERMISSION_DENIED,              // The user denied a required permission
    PERMISSION_PERMANENTLY_DENIED,  // The user permanently denied a permission (requires settings change)
    BRIDGE_EXECUTION_FAILED,        // General failure in handler execution
    BRIDGE_REQUEST_PROCESSING_FAILED,   // Failure processing the incoming request
    BRIDGE_RESPONSE_PROCESSING_FAILED,  // Failure processing or sending the response
    EVENT_RAISED,                   // An event occurred
    NAVIGATE_BACK                   // Navigation back to previous screen requested
}
