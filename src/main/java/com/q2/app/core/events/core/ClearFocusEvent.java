package com.q2.app.core.events.core;

/**
 * Asks the visible screen to clear input focus and hide the keyboard.
 */
public class ClearFocusEvent {
}
