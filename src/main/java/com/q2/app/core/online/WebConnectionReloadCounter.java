package com.q2.app.core.online;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits how often a page that failed to load is loaded again. Callers ask shouldReload first and
 * call logReload only when it said yes; resetCounts gives every URL its full set of reloads back
 * (after a successful load, or before the next login attempt).
 */
public class WebConnectionReloadCounter {
    /**
     * After three logged reloads of one URL, shouldReload returns false. A URL that was never
     * logged is always allowed.
     */
    private static final int MAX_RELOADS_PER_URL = 3;

    private static WebConnectionReloadCounter INSTANCE;

    private final Map<String, Integer> reloadCounts = new HashMap<>();

    private WebConnectionReloadCounter() {
    }

    public static synchronized WebConnectionReloadCounter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebConnectionReloadCounter();
        }
        return INSTANCE;
    }

    /**
     * Each call is atomic on its own, but shouldReload followed by logReload is not a single step.
     */
    public synchronized boolean shouldReload(String url) {
        Integer count = reloadCounts.get(url);
        return count == null || count < MAX_RELOADS_PER_URL;
    }

    public synchronized void logReload(String url) {
        Integer count = reloadCounts.get(url);
        // URLs are matched as exact strings, so a variant of a URL is counted separately.
        reloadCounts.put(url, count == null ? 1 : count + 1);
    }

    public synchronized void resetCounts() {
        reloadCounts.clear();
    }
}
