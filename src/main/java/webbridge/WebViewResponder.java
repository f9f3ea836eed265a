package webbridge;

import android.webkit.WebView;

import java.util.HashMap;

import events.BridgeEvent;
import events.EventLevel;
import events.EventListener;
import events.EventSource;

/**
 * Implementation of ResponseCallback that sends responses back to web applications via WebView.
 *
 * This class is responsible for delivering bridge responses back to the web application
 * by loading the response URL in the WebView.
 * It handles both successful responses and error cases, including event raising.
 */
class WebViewResponder implements ResponseCallback{
    private final WebView webView;
    private final EventListener eventListener; // used for error event raising

    WebViewResponder(WebView webView, EventListener eventListener)
    {
        this.webView = webView;
        this.eventListener = eventListener;
    }

    @Override
    public void onResponse(final BridgeResponse response) {
        // Handle error conditions by raising events if an event-listener is specified
        if(!response.isSuccess() && eventListener!=null) {
            // The event arguments are always empty. The only detail passed on is the response
            // message.
            HashMap<String, String> args = new HashMap<>();
            // The event is raised on the caller's thread, before the WebView loads the response,
            // and never for successful responses.
            eventListener.onEventReceived(new BridgeEvent("INTERNAL_ERROR", EventLevel.ERROR, EventSource.PLATFORM, response.getMessage(), args));
        }

        // Execute the response URL on the WebView's main thread
        webView.post(new Runnable() {
            // loadUrl must run on the main thread. Posting is needed for background callers, and
            // on the main thread it defers loading until the handler returns.
            @Override
            public void run() {
                // Load the JavaScript callback URL that will trigger the web application's handler
                webView.loadUrl(response.getUrl());
            }
        });
    }
}
