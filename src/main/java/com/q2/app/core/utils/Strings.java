package com.q2.app.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * Decodes Base64 text (as the server sends configuration) into a UTF-8 string.
     */
    public static String decodeBase64String(String encoded) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
        // is not caught here.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
