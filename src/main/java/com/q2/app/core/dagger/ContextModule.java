package com.q2.app.core.dagger;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the Context the quick view graph is built from.
 */
@Module
public class ContextModule {

    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    /**
     * Returns the same Context on every call; the factory rejects a null one.
     */
    @Provides
    public Context context() {
        return context;
    }
}
