package com.q2.app.core.web;

import android.webkit.WebView;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.StoreEventBasedJavascriptEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.module_interfaces.BaseExtension;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tells the page about a native enrollment once the page can take it: the enrollment screens post
 * StoreEventBasedJavascriptEvent("landingPage", "window.setEnrollment(true, '4DP');") before the
 * user is logged in, and the stored scripts run, in the order they came, when the page reaches
 * that route (WebUiClient's WebNavigationEvent "landingpage"; the match ignores case).
 */
public class EnrollmentExtension extends BaseExtension {
    /**
     * Scripts wait here under the lowercased trigger, each list in the order it arrived. Every
     * read and write holds this map's lock.
     */
    private final Map<String, List<String>> storedScripts = new HashMap<>();

    public EnrollmentExtension(WebView webView) {
        super("enrollment", webView);
        ObserverBus.getInstance().registerToDefault(this);
    }

    @Subscribe
    public void onStoreEventBasedJavascript(StoreEventBasedJavascriptEvent event) {
        synchronized (storedScripts) {
            // Locale.ROOT keeps the key equal to the lowercased path whatever the device language
            // is.
            String trigger = event.getTrigger().toLowerCase(Locale.ROOT);
            if (!storedScripts.containsKey(trigger)) {
                storedScripts.put(trigger, new ArrayList<>());
            }
            storedScripts.get(trigger).add(event.getJavascript());
        }
    }

    @Subscribe
    public void onWebNavigation(WebNavigationEvent event) {
        List<String> scripts;
        synchronized (storedScripts) {
            // The entry is removed rather than read, so each script runs only once, on the first
            // matching navigation. Scripts stored after that wait for the next one.
            scripts = storedScripts.remove(event.getPath().toLowerCase(Locale.ROOT));
        }
        // The scripts run after the lock is released.
        if (scripts != null) {
            for (String script : scripts) {
                evaluateJavascript(script);
            }
        }
    }
}
