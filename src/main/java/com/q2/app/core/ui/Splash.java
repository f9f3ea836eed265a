package com.q2.app.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.q2.app.core.R;

/**
 * Shown in the web-login variant until the web app's login page has loaded.
 */
public class Splash extends Fragment {
    /**
     * Takes no arguments and returns a new instance on each call.
     */
    public static Splash newInstance() {
        return new Splash();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
