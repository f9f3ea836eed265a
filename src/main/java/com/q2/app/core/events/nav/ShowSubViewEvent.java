package com.q2.app.core.events.nav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Asks the host activity to show a sub view over the current screen: either a fragment class to
 * create with the given arguments, or a ready fragment. animated and animationType choose the
 * host's transition (2 opens from login, 5 steps forward).
 */
public class ShowSubViewEvent {
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;
    private final Fragment fragment;
    private final boolean animated;
    private final int animationType;

    /**
     * Not animated, type 0; the host creates the fragment from the class and arguments.
     */
    public ShowSubViewEvent(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        this(fragmentClass, arguments, false, 0);
    }

    public ShowSubViewEvent(Class<? extends Fragment> fragmentClass, Bundle arguments, boolean animated,
                            int animationType) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        // A null fragment tells the host to create one from fragmentClass.
        this.fragment = null;
        this.animated = animated;
        this.animationType = animationType;
    }

    /**
     * fragmentClass and arguments are read from the fragment now, so a later setArguments() on it
     * is not seen in getArguments(). A null fragment throws NullPointerException here.
     */
    public ShowSubViewEvent(Fragment fragment, boolean animated, int animationType) {
        this.fragmentClass = fragment.getClass();
        this.arguments = fragment.getArguments();
        this.fragment = fragment;
        this.animated = animated;
        this.animationType = animationType;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * The fragment to show, or null when the host must create one from getFragmentClass().
     */
    public Fragment getFragment() {
        return fragment;
    }

    public boolean isAnimated() {
        return animated;
    }

    public int getAnimationType() {
        return animationType;
    }
}
