package com.q2.app.core.events.login;

/**
 * Asks the host activity to show the biometric prompt for a login requested by the web page.
 */
public class BiometricsLoginEvent {
}
