/*
 * A stand-in for the analytics SDK sdk.pendo.io, which no registry serves: the invisible,
 * focusable view that takes key events when nothing else on screen has focus.
 */
package sdk.pendo.io.views.custom;

import android.content.Context;
import android.view.View;

public class PendoBackCapture extends View {
    public PendoBackCapture(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
