package reporting;

import com.bugsnag.android.Bugsnag;

import java.util.HashMap;
import java.util.Map;

/**
 * A handled error sent to Bugsnag: named after where it happened, with an optional exception and
 * attributes that go into the report's "report" metadata tab.
 */
public class ErrorReport {
    private final String name;
    private final Map<String, Object> attributes = new HashMap<>();
    private Throwable exception;

    public ErrorReport(String name) {
        this.name = name;
    }

    public ErrorReport(String className, String methodName) {
        // Gives names such as "MyClass.myMethod".
        this(className + "." + methodName);
    }

    public ErrorReport exception(Throwable exception) {
        this.exception = exception;
        return this;
    }

    public ErrorReport addAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public void send() {
        // Without an exception a new one named after the report is made here, so its stack trace
        // points at send(), not at the error.
        Throwable error = exception != null ? exception : new Exception(name);
        Bugsnag.notify(error, event -> {
            event.setContext(name);
            event.addMetadata("report", attributes);
            // Returning true keeps the event; false would drop it.
            return true;
        });
    }

    /**
     * Sends the report; the name MrdcCheckSubmission uses for send().
     */
    public void log() {
        send();
    }
}
