package com.q2.app.core.events.core;

/**
 * Posted when the user presses back; open panels close themselves or step back.
 */
public class BackButtonPressedEvent {
}
