/*
 * Converts dp to whole pixels, truncating: 10 dp at density 2.75 gives 27.
 */
package com.q2.q2_ui_components.utils;

import android.content.res.Resources;

public class SystemUtils {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
