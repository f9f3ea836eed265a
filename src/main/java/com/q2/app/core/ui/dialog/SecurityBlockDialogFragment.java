/*
 * Shows an HTML page in a web view and lets the user close the sub view. The factory stores the
 * page in the fragment's arguments, and onCreateView reads it back from there when it builds the
 * view.
 */
package com.q2.app.core.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.ui.Q2Fragment;

/**
 * Sub view that shows the HTML page the server sends with a 403 when it blocks a logon. The close
 * button closes the sub view.
 */
public class SecurityBlockDialogFragment extends Q2Fragment {
    private static final String TAG = "SecurityBlockDialog";
    private static final String ARG_HTML = "html";

    /**
     * The HTML goes into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static SecurityBlockDialogFragment getSecurityBlockFragmentInstance(String html) {
        SecurityBlockDialogFragment fragment = new SecurityBlockDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_HTML, html);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_block, container, false);
        WebView webView = view.findViewById(R.id.security_block_web_view);
        // getArguments() is non-null only for instances built by the factory.
        webView.loadDataWithBaseURL(null, getArguments().getString(ARG_HTML), "text/html", "UTF-8", null);
        // The close button does not dismiss the fragment itself; it posts a CloseSubViewEvent on
        // the ObserverBus's default channel.
        view.findViewById(R.id.security_block_close).setOnClickListener(v ->
                ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3)));
        return view;
    }

    @Override
    protected String setFragmentTAG() {
        return TAG;
    }
}
