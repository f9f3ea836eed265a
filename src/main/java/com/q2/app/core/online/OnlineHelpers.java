/*
 * Declares an empty final class with no members.
 */
package com.q2.app.core.online;

public final class OnlineHelpers {}
