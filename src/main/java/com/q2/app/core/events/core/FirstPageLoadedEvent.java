package com.q2.app.core.events.core;

/**
 * Posted once, when the first web page has fully loaded.
 */
public class FirstPageLoadedEvent {
}
