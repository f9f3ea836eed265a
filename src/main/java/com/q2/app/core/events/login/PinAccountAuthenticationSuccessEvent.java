package com.q2.app.core.events.login;

/**
 * Posted when the credentials entered for PIN enrollment were accepted by the server.
 */
public class PinAccountAuthenticationSuccessEvent {
}
