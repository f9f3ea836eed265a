package webbridge;

/**
 * Exception thrown for device bridge errors.
 *
 * BridgeException wraps errors that occur during bridge operations, such as
 * handler failures or JSON serialization errors.
 * It supports both simple message-only exceptions and those with underlying causes.
 */
public class BridgeException extends Exception {
    /**
     * Constructs a new BridgeException.
     * @param message The error message explaining the reason for the exception.
     */
    public BridgeException(String message) {super(message);}

    /**
     * Constructs a new BridgeException with a cause.
     * @param message The error message.
     * @param cause The cause of the exception.
     */
    public BridgeException(String message, Throwable cause) {super(message, cause);}
}
