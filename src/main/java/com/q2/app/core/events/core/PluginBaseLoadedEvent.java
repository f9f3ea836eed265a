package com.q2.app.core.events.core;

/**
 * Posted when the web view has loaded the native plugin base script.
 */
public class PluginBaseLoadedEvent {
}
