package com.q2.q2_mrdc_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.q2.q2_mrdc_camera.R;

/**
 * Provides read-only access to the UI elements of
 * {@link com.q2.q2_mrdc_camera.R.layout#tap_to_focus_previewview
 * tap_to_focus_previewview.xml}.
 *
 * @see com.q2.q2_mrdc_camera.R.layout#tap_to_focus_previewview
 * tap_to_focus_previewview.xml
 */
public final class TapToFocusPreviewviewBinding {
    @NonNull
    private final View rootView;

    private TapToFocusPreviewviewBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Inflates {@link com.q2.q2_mrdc_camera.R.layout#tap_to_focus_previewview
     * tap_to_focus_previewview.xml}. No additional binding is necessary.
     *
     * @return A new {@link TapToFocusPreviewviewBinding} instance.
     *
     * @see com.q2.q2_mrdc_camera.R.layout#tap_to_focus_previewview
     * tap_to_focus_previewview.xml
     */
    @NonNull
    public static TapToFocusPreviewviewBinding inflate(@NonNull final LayoutInflater inflater,
            @NonNull final ViewGroup parent) {
        // The parameter is annotated NonNull, but this check still turns a null into an explicit
        // NullPointerException named after the parameter.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // This overload attaches the inflated content to parent, so the parent itself, not a new
        // root, becomes the bound view.
        inflater.inflate(R.layout.tap_to_focus_previewview, parent);
        // Binding the parent means getRoot returns the container passed in, not the inflated
        // layout.
        return bind(parent);
    }

    /**
     * Bind an already-inflated {@link com.q2.q2_mrdc_camera.R.layout#tap_to_focus_previewview
     * tap_to_focus_previewview.xml} to a new {@link TapToFocusPreviewviewBinding} instance.
     *
     * @return A new {@link TapToFocusPreviewviewBinding} instance.
     *
     * @see com.q2.q2_mrdc_camera.R.layout#tap_to_focus_previewview
     * tap_to_focus_previewview.xml
     */
    @NonNull
    public static TapToFocusPreviewviewBinding bind(@NonNull final View rootView) {
        // No child views are looked up; the binding only wraps the root, so any non-null view is
        // accepted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new TapToFocusPreviewviewBinding(rootView);
    }
}
