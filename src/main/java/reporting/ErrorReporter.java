package reporting;

/**
 * Reports a handled error that has only a message, as an ErrorReport.
 */
public class ErrorReporter {
    private final String message;

    public ErrorReporter(String message) {
        this.message = message;
    }

    public void report() {
        // The message becomes the report's context and the exception's message.
        new ErrorReport(message).send();
    }
}
