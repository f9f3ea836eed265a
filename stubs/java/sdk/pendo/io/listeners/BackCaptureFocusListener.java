/*
 * A stand-in for the analytics SDK sdk.pendo.io, which no registry serves: keeps the back capture
 * listening to whichever view gains focus.
 */
package sdk.pendo.io.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import sdk.pendo.io.keys.FocusKeyHelper;
import sdk.pendo.io.views.custom.PendoBackCapture;

public class BackCaptureFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final PendoBackCapture backCapture;

    public BackCaptureFocusListener(PendoBackCapture backCapture) {
        this.backCapture = backCapture;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null && newFocus != backCapture) {
            FocusKeyHelper.addKeyListener(newFocus, backCapture);
        }
    }
}
