package com.q2.app.core.online;

import android.content.Context;
import android.webkit.WebView;

import com.q2.app.core.ui.BrowserNavigationView;

import java.util.Stack;

/**
 * The in-app browser's two parallel stacks: the WebViews shown in the web container, with the app's
 * root WebView at the bottom, and the navigation bar of each WebView opened above it
 * (window.open). Each popup pushes one of each and closing it pops one of each.
 */
public class WebStackManager {
    private static WebStackManager INSTANCE;

    private final Stack<WebView> webViewStack = new Stack<>();
    private final Stack<BrowserNavigationView> browserNavigationViewStack = new Stack<>();

    private WebStackManager() {
    }

    /**
     * There is one web container in the app, so every caller shares one stack whatever context it
     * passes; the context may be null when a fragment asks before it is attached.
     */
    public static synchronized WebStackManager get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WebStackManager();
        }
        return INSTANCE;
    }

    public void pushWebView(WebView webView) {
        webViewStack.push(webView);
    }

    /**
     * Throws EmptyStackException when the stack is empty, unlike peekWebView. Pop the navigation
     * stack together with this one, or the bars get out of step with their WebViews.
     */
    public WebView popWebView() {
        return webViewStack.pop();
    }

    /**
     * Returns null, rather than throwing, when the stack is empty.
     */
    public WebView peekWebView() {
        return webViewStack.empty() ? null : webViewStack.peek();
    }

    /**
     * This is the live stack, not a copy. Changes made through it act on the state every caller
     * shares.
     */
    public Stack<WebView> getWebViewStack() {
        return webViewStack;
    }

    public void pushBrowswerNavigationView(BrowserNavigationView browserNavigationView) {
        browserNavigationViewStack.push(browserNavigationView);
    }

    /**
     * Throws EmptyStackException when the stack is empty, unlike peekBrowswerNavigationVew.
     */
    public BrowserNavigationView popBrowswerNavigationView() {
        return browserNavigationViewStack.pop();
    }

    public BrowserNavigationView peekBrowswerNavigationVew() {
        return browserNavigationViewStack.empty() ? null : browserNavigationViewStack.peek();
    }

    public Stack<BrowserNavigationView> getBrowserNavigationViewStack() {
        return browserNavigationViewStack;
    }
}
