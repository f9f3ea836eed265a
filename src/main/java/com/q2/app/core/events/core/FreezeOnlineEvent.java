package com.q2.app.core.events.core;

/**
 * Asks the online web view to stop taking input.
 */
public class FreezeOnlineEvent {
}
