package com.q2.app.core.events.login;

/**
 * Asks the PIN login view to show its keyboard.
 */
public class ShowPinCodeKeyboardEvent {
}
