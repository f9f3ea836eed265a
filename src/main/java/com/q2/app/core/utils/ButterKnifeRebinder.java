package com.q2.app.core.utils;

import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Binds a ButterKnife target again, e.g. to the views of a layout recreated after a configuration
 * change.
 */
public final class ButterKnifeRebinder {
    private ButterKnifeRebinder() {
    }

    /**
     * Unbinds the old binding, if any, and binds target to the views under root.
     */
    public static Unbinder rebind(Unbinder oldUnbinder, Object target, ViewGroup root) {
        if (oldUnbinder != null) {
            // Unbinding first clears the old view references, so the target keeps none from the
            // discarded layout.
            oldUnbinder.unbind();
        }
        // Keep the returned Unbinder and pass it to the next rebind.
        return ButterKnife.bind(target, root);
    }
}
