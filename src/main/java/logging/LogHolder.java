/*
 * Every path ends in android.util.Log: the static methods write under the "Q2" tag, Tagged loggers
 * write under their own tag at a fixed priority, and Instance forwards to the static methods. tag,
 * withTag and forTag behave the same, each returning a new debug-level Tagged.
 */
package logging;

import android.util.Log;

/**
 * The app's logging facade over android.util.Log: tagged loggers (tag, withTag, forTag, e) and
 * untagged static calls, plus the shared {@link #logger} instance used from Kotlin.
 */
public final class LogHolder {
    private static final String DEFAULT_TAG = "Q2";

    /**
     * Shared instance for Kotlin callers; Instance's package-private constructor keeps others from
     * making more.
     */
    public static final Instance logger = new Instance();

    private LogHolder() {
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged withTag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return new Tagged(tag);
    }

    /** A logger for errors under the given tag. */
    public static Tagged e(String tag) {
        // With Log.ERROR as priority, this logger's log() writes errors.
        return new Tagged(tag, Log.ERROR);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(DEFAULT_TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable, String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message), throwable);
    }

    public static void d(Throwable throwable, String message) {
        Log.d(DEFAULT_TAG, String.valueOf(message), throwable);
    }

    /** Logs under one tag; {@code log} takes String.format arguments. */
    public static final class Tagged {
        private final String tag;
        private final int priority;

        Tagged(String tag) {
            this(tag, Log.DEBUG);
        }

        Tagged(String tag, int priority) {
            // A null tag falls back to DEFAULT_TAG.
            this.tag = tag == null ? DEFAULT_TAG : tag;
            this.priority = priority;
        }

        public void log(String message, Object... args) {
            // Without args the message is written unchanged, so "50% done" is not parsed as a
            // format; with args, ("%d items", 3) gives "3 items".
            String text = args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
            // Writes at the logger's priority: DEBUG, unless it was made by e().
            Log.println(priority, tag, text);
        }

        /**
         * Writes at error level whatever this logger's priority is.
         */
        public void error(String message) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static final class Instance {
        Instance() {
        }

        public Tagged tag(String tag) {
            return new Tagged(tag);
        }

        public void log(String message) {
            LogHolder.log(message);
        }

        /**
         * Same as log; both names forward to the static LogHolder.log.
         */
        public void logMessage(String message) {
            LogHolder.log(message);
        }

        public void logException(Throwable throwable, String message) {
            LogHolder.logException(throwable, message);
        }
    }
}
