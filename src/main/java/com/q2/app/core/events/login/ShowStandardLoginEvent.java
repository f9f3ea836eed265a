package com.q2.app.core.events.login;

/**
 * Asks the login screen to switch from the PIN view to the user name and password view.
 */
public class ShowStandardLoginEvent {
}
