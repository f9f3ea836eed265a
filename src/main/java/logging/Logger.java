package logging;

/**
 * The same logging facade as {@link LogHolder}, under the name some callers use.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Only delegates; tags and levels behave as in LogHolder.
     */
    public static LogHolder.Tagged withTag(String tag) {
        return LogHolder.withTag(tag);
    }

    public static LogHolder.Tagged forTag(String tag) {
        return LogHolder.forTag(tag);
    }

    public static void log(String message) {
        LogHolder.log(message);
    }
}
