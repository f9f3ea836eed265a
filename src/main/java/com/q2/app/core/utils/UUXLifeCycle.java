package com.q2.app.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the web app (UUX) for the native side: whether its JavaScript has fully loaded,
 * whether the last native login timed out, and the URLs loaded most recently.
 */
public class UUXLifeCycle {
    private static final int LOGIN_TIMED_OUT_ERROR_CODE = 1;
    /**
     * Caps the URL history at ten entries. Older entries are dropped first.
     */
    private static final int MAX_LOADED_URLS = 10;
    private static UUXLifeCycle instance;

    private boolean loginTimedOut;
    private boolean javascriptLoadedFully;
    private final List<String> loadedURLs = new ArrayList<>();

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized UUXLifeCycle getInstance() {
        if (instance == null) {
            instance = new UUXLifeCycle();
        }
        return instance;
    }

    /**
     * The code of the failed step, to append to error messages, e.g. " (Error code: 1)" after a
     * login timed out; empty while nothing has failed.
     */
    public synchronized String getErrorCodeText() {
        // With the code 1 this gives " (Error code: 1)", leading space included, so it can be
        // appended directly.
        return loginTimedOut ? " (Error code: " + LOGIN_TIMED_OUT_ERROR_CODE + ")" : "";
    }

    /**
     * The setters use the same lock as the readers, so a value set on one thread is seen on
     * another.
     */
    public synchronized void setLoginTimedOut(boolean loginTimedOut) {
        this.loginTimedOut = loginTimedOut;
    }

    public synchronized boolean isJavascriptLoadedFully() {
        return javascriptLoadedFully;
    }

    public synchronized void setJavascriptLoadedFully(boolean javascriptLoadedFully) {
        this.javascriptLoadedFully = javascriptLoadedFully;
    }

    /**
     * Records a loaded URL; only the last ten are kept.
     */
    public synchronized void pushLoadedURL(String url) {
        loadedURLs.add(url);
        // The list grows by at most one per call, so removing the oldest entry keeps it at ten.
        if (loadedURLs.size() > MAX_LOADED_URLS) {
            loadedURLs.remove(0);
        }
    }
}
