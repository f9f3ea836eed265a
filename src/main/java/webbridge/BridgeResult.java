package webbridge;

/**
 * This class provides an abstraction to allow the bridge application to convey result information using a standard approach.
 */
public class BridgeResult {
    /**
     * All fields are final, so a result cannot change after it is built.
     */
    private final BridgeErrorCode errorCode;
    private final String message;
    private final ResultLevel status;

    /**
     * The constructor is private, so results come only from the factories below. ACTION_REQUEST is
     * never produced here.
     */
    private BridgeResult(ResultLevel status, BridgeErrorCode errorCode, String message)
    {
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Creates a new error result.
     * @param errorCode Error code
     * @param message Error message
     * @return New error result
     */
    public static BridgeResult error(BridgeErrorCode errorCode, String message)
    {
        // This is the only public factory. Warning and information results can only be created
        // inside this package.
        return new BridgeResult(ResultLevel.ERROR, errorCode, message);
    }

    /**
     * Creates a new information result.
     * @param errorCode Error code
     * @param message Error message
     * @return New information result
     */
    static BridgeResult information(BridgeErrorCode errorCode, String message)
    {
        return new BridgeResult(ResultLevel.INFORMATION, errorCode, message);
    }

    /**
     * Creates a new warning result.
     * @param errorCode Error code
     * @param message Error message
     * @return New warning result
     */
    static BridgeResult warning(BridgeErrorCode errorCode, String message)
    {
        // Used for permission denials so they are not reported as errors.
        return new BridgeResult(ResultLevel.WARNING, errorCode, message);
    }

    /**
     * Retrieves the error code value.
     * @return Error code value
     */
    BridgeErrorCode getErrorCode(){ return errorCode; }

    /**
     * Retrieves the message value.
     * @return Message value
     */
    String getMessage(){ return message; }

    /**
     * Retrieves the status value.
     * @return Status value
     */
    ResultLevel getStatus(){ return status; }
}
