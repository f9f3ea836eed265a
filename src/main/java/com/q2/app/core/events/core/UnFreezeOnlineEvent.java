package com.q2.app.core.events.core;

/**
 * Asks the online web view to take input again after a FreezeOnlineEvent.
 */
public class UnFreezeOnlineEvent {
}
