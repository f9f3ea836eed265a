/*
 * A DrawerLayout whose only change is to report that its children need no delayed pressed state.
 * The three constructors pass their arguments straight to DrawerLayout, covering creation from
 * code, from XML and with a default style attribute.
 */
package com.q2.app.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationDrawerLayout extends DrawerLayout {
    public NavigationDrawerLayout(@NonNull Context context) {
        super(context);
    }


    /**
     * Children show their pressed state immediately instead of after a delay.
     * @return false
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public NavigationDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}
