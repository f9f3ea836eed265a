package webbridge;

/**
 * Internal enumeration defining the severity/type of response results.
 *
 * This enum categorizes the different types of responses that can be sent
 * back to the web application.
 * Used internally by the bridge system to format and process results.
 */
enum ResultLevel {
    INFORMATION,    // Informational messages
    WARNING,        // Warning messages
    ERROR,          // Error messages
    /**
     * No BridgeResult factory creates this level.
     */
    ACTION_REQUEST  // Requests for user action
}
