/*
 * A stand-in for the analytics SDK sdk.pendo.io, which no registry serves: hands the back key of
 * the focused view to the back capture first.
 */
package sdk.pendo.io.keys;

import android.view.KeyEvent;
import android.view.View;

import sdk.pendo.io.views.custom.PendoBackCapture;

public final class FocusKeyHelper {
    private FocusKeyHelper() {
    }

    public static void addKeyListener(View view, final PendoBackCapture backCapture) {
        view.setOnKeyListener((v, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK && backCapture.dispatchKeyEvent(event));
    }
}
