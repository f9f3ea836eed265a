/*
 * Immutable record of one bridge event; UtilityHandler builds it from web data, and listeners such
 * as DefaultEventListener read its level and log it through toString.
 */
package events;

import java.util.HashMap;

/**
 * An event raised through the device bridge, with its name, level, source, message and arguments.
 */
public class BridgeEvent {
    private final String name;
    private final EventLevel level;
    private final EventSource source;
    private final String message;
    /**
     * Stored as given, so later changes by the caller show up in toString.
     */
    private final HashMap<String, String> args;

    public BridgeEvent(String name, EventLevel level, EventSource source, String message, HashMap<String, String> args) {
        this.name = name;
        this.level = level;
        this.source = source;
        this.message = message;
        this.args = args;
    }

    public String getName() { return name; }

    public EventLevel getLevel() { return level; }

    public String getMessage() { return message; }

    /**
     * Serves as the log line; source and args have no getters and are visible only here.
     */
    @Override
    public String toString() {
        return "BridgeEvent{name=" + name + ", level=" + level + ", source=" + source
                + ", message=" + message + ", args=" + args + "}";
    }
}
