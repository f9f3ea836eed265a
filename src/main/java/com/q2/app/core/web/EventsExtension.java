/*
 * Exposes two page-callable hooks under the name "events". loadingStart records a state
 * breadcrumb, and loadingStop tells the login state controller that the web UI has loaded. The
 * view is kept in a static field that all instances share.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.online.LoginStateController;
import com.q2.app.core.online.NetworkedWebView;
import com.q2.module_interfaces.BaseExtension;

import java.util.HashMap;

public class EventsExtension extends BaseExtension {

	private static final String name = "events";
	private static final String TAG = "EventsExtension";

	private static NetworkedWebView mWebView;

	public EventsExtension(Context c, NetworkedWebView view) {
		super(name, view);
		mWebView = view;
	}

	@JavascriptInterface
	public void loadingStart() {
		Bugsnag.leaveBreadcrumb("UUX Event Loading Started", new HashMap<String, Object>(), BreadcrumbType.STATE);
	}

	@JavascriptInterface
	public void loadingStop() {
		LoginStateController.getInstance().setUuxLoaded();
	}
}
