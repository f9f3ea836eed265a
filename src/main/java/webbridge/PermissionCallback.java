package webbridge;

/**
 * Abstract callback for permission request results.
 *
 * Subclasses implement onGranted to define actions when permission is granted.
 * onDenied and onPermanentlyDenied are handled internally.
 */
public abstract class PermissionCallback {
    // Internal fields for request and response callback
    private final BridgeRequest request;
    /**
     * The request and callback are kept so denial responses can echo the original callback id and
     * data.
     */
    private final ResponseCallback callback;


    /**
     * Constructor for subclasses.
     *
     * @param request The bridge request being processed
     * @param callback The response callback to invoke after permission actions
     */
    protected PermissionCallback(BridgeRequest request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Called when the requested permission is granted.
     * Subclasses must implement this method to define behavior.
     */
    abstract public void onGranted();

    /**
     * Called when the requested permission is denied.
     * Handled internally by this class.
     */
    void onDenied()
    {
        // Sends a WARNING result with PERMISSION_DENIED on a new thread, off the main thread that
        // the receiver used.
        BridgeHandler.executeInBackground(
                request,
                callback,
                BridgeErrorCode.PERMISSION_DENIED
        );
    }

    /**
     * Called when the requested permission is permanently denied.
     * Handled internally by this class.
     */
    void onPermanentlyDenied()
    {
        // Same as onDenied, but sends the PERMISSION_PERMANENTLY_DENIED code.
        BridgeHandler.executeInBackground(
                request,
                callback,
                BridgeErrorCode.PERMISSION_PERMANENTLY_DENIED
        );
    }
}
