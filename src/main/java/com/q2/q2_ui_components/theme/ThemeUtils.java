/*
 * Declares a public final class that has no members.
 */
package com.q2.q2_ui_components.theme;

public final class ThemeUtils {
}
