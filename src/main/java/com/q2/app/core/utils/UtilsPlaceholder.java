/*
 * Declares an empty final class with no members, fields or behavior.
 */
package com.q2.app.core.utils;

public final class UtilsPlaceholder {
}
