/*
 * Stand-in for Bugsnag's OkHttp plugin (com.bugsnag:bugsnag-plugin-android-okhttp), which no
 * registry here serves. Like that plugin it is an OkHttp EventListener and a Bugsnag Plugin: once
 * Bugsnag loads it (Configuration.addPlugin), every finished or failed call leaves a REQUEST
 * breadcrumb with its method, URL, status, duration and sizes. Until then it records nothing.
 */
package plugin;

import android.os.SystemClock;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Client;
import com.bugsnag.android.Plugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

public class OkHttpEventPlugin extends EventListener implements Plugin {

    private static class CallInfo {
        final long startTime = SystemClock.elapsedRealtime();
        long requestContentLength;
        long responseContentLength;
        int status = -1;
    }

    private final Map<Call, CallInfo> calls = new ConcurrentHashMap<>();
    private volatile Client client;

    @Override
    public void load(Client client) {
        this.client = client;
    }

    @Override
    public void unload() {
        client = null;
        calls.clear();
    }

    @Override
    public void callStart(Call call) {
        if (client != null) {
            calls.put(call, new CallInfo());
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        CallInfo info = calls.get(call);
        if (info != null) {
            info.requestContentLength = byteCount;
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        CallInfo info = calls.get(call);
        if (info != null) {
            info.status = response.code();
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        CallInfo info = calls.get(call);
        if (info != null) {
            info.responseContentLength = byteCount;
        }
    }

    @Override
    public void callEnd(Call call) {
        CallInfo info = calls.remove(call);
        if (info != null) {
            leaveBreadcrumb(call, info, info.status >= 400 ? "OkHttp call failed" : "OkHttp call succeeded");
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        CallInfo info = calls.remove(call);
        if (info != null) {
            leaveBreadcrumb(call, info, "OkHttp call error");
        }
    }

    private void leaveBreadcrumb(Call call, CallInfo info, String message) {
        Client current = client;
        if (current == null) {
            return;
        }
        // Unlike the Bugsnag plugin, which lists the query parameters under "urlParams" in this
        // metadata, this stub leaves them out of the breadcrumb altogether.
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("method", call.request().method());
        // The query is left out, so parameters never reach the report.
        metadata.put("url", call.request().url().newBuilder().query(null).build().toString());
        metadata.put("duration", SystemClock.elapsedRealtime() - info.startTime);
        metadata.put("requestContentLength", info.requestContentLength);
        metadata.put("responseContentLength", info.responseContentLength);
        if (info.status != -1) {
            metadata.put("status", info.status);
        }
        current.leaveBreadcrumb(message, metadata, BreadcrumbType.REQUEST);
    }
}
