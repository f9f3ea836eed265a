// A stand-in for Android-SpinKit's SpinKitView (com.github.ybq:Android-SpinKit), which no registry
// here serves: an indeterminate spinner whose colour can be set, with only the members the app uses.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // This stub shows the platform spinner and ignores SpinKit style attributes; the library
        // draws its own animated sprite.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }

    /** Tints the spinning indicator. */
    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
