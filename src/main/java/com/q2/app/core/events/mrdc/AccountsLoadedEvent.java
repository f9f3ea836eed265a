package com.q2.app.core.events.mrdc;

/**
 * Posted when the deposit accounts have been loaded.
 */
public class AccountsLoadedEvent {
}
