package com.q2.app.core.events.mrdc;

/**
 * Asks the deposit history to load.
 */
public class ShouldLoadDepositHistoryEvent {
}
