package com.q2.app.core.events.login;

/**
 * Posted after a successful login so the login view can remember the user name.
 */
public class RememberUserEvent {
}
