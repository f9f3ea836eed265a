/*
 * Declares the single injection entry point for MainActivity, built from MainActivityModule.
 */
package com.q2.app.core.dagger;

import com.q2.app.core.ui.MainActivity;

import dagger.Component;

@Component(modules = MainActivityModule.class)
public interface MainActivityComponent {
    void inject(MainActivity mainActivity);
}
