package com.talradex.internal;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the most recent keyed samples in an {@link RB} of size 20 and exposes
 * them as a JSON array (see {@link #getMethod()}).
 */
public final class NotReadyException implements APIGuard$Callback {
    private NotReadyException(byte unused) {
        this.level = APIGuard$Callback.AGRequest.getBody;
        this.currentGroup = transformRequest.getUrl.getBody.getHeaders();
        this.buffer = new RB<>(20);
        this.done = false;
    }

    private int maxLength() {
        if (this.level.compareTo(APIGuard$Callback.AGRequest.getUrl) >= 0) {
            return 300;
        }
        return 100;
    }

    @Override
    public final void AGRequest(log entry) {
        if (done) {
            return;
        }
        if (entry.getHeaders.compareTo(this.level) <= 0) {
            record(entry.AGRequest, entry.getMethod, entry.getBody);
        }
    }

    /** Accepts new samples again. */
    public final void getBody() {
        done = false;
    }

    public final int getHeaders() {
        return this.groupCount;
    }

    public final String getMethod() throws JSONException {
        JSONArray array = new JSONArray();
        for (Pair<String, Number> pair : getBody(false)) {
            JSONObject object = new JSONObject();
            object.put(decode("\u0001\u0001", false, new int[]{}).intern(), pair.first);
            object.put(decode("\u0001\u0001", true, new int[]{}).intern(), pair.second);
            array.put(object);
        }
        return array.toString();
    }

    @Override
    public final void getUrl(APIGuard$Callback.AGRequest value) {
        this.level = value;
    }

    public final long method() {
        return this.lastTime;
    }

    public NotReadyException() {
        this((byte) 0);
    }

    private static char[] table = {};

    /** Recent samples, keyed. */
    private final RB<Pair<String, Number>> buffer;
    /** When set, new samples are ignored until {@link #getBody()} is called. */
    private volatile boolean done;
    private APIGuard$Callback.AGRequest level;
    private String currentGroup;
    /** Samples recorded under {@link #currentGroup}; reset to 1 when the group changes. */
    private int groupCount;
    /** Time value of the most recent recorded sample. */
    private long lastTime;

    /**
     * Adds a sample under the key built from {@code host} and {@code group},
     * unless that key is empty, and updates the group counter.
     */
    private synchronized void record(String host, String group, long time) {
        String key = buildKey(host, group);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        buffer.getBody(new Pair<>(key, time));
        if (TextUtils.equals(group, this.currentGroup)) {
            this.groupCount++;
        } else {
            this.groupCount = 1;
            this.currentGroup = group;
        }
        this.lastTime = time;
    }

    /** Most recent element first; clears the buffer when {@code z} is set. */
    public final synchronized List<Pair<String, Number>> getBody(boolean z) {
        List<Pair<String, Number>> list = buffer.getHeaders();
        Collections.reverse(list);
        if (z) {
            buffer.getUrl();
        }
        return list;
    }

    public final String getUrl() {
        return this.currentGroup;
    }

    /**
     * Builds the sample key: the group, then a separator when both parts are
     * present, then the host trimmed to its last {@link #maxLength()} characters.
     */
    private String buildKey(String host, String group) {
        if (group == null) {
            group = "";
        }
        String suffix;
        if (!TextUtils.isEmpty(host)) {
            int max = maxLength();
            if (host.length() > max) {
                suffix = host.substring(host.length() - max);
            } else {
                suffix = host;
            }
        } else {
            suffix = "";
        }
        String separator = "";
        if (!TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(group)) {
            separator = decode("", true, new int[]{}).intern();
        }
        return group + separator + suffix;
    }

    /** Stops recording new samples. */
    public final void AGRequest() {
        done = true;
    }

    /** Unpacks a string from {@link #table}. */
    private static String decode(String flags, boolean reverse, int[] params) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
            synchronized (setFitsSystemWindows.getBody) {
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotate = params[3];
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (flagBytes != null) {
                    char[] unpacked = new char[length];
                    char previous = '\0';
                    for (setFitsSystemWindows.getUrl = 0; setFitsSystemWindows.getUrl < length; setFitsSystemWindows.getUrl++) {
                        int index = setFitsSystemWindows.getUrl;
                        if (flagBytes[index] == 1) {
                            unpacked[index] = (char) ((chars[index] << 1) + 1 - previous);
                        } else {
                            unpacked[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = unpacked[index];
                    }
                    chars = unpacked;
                }
                if (rotate > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int tail = length - rotate;
                    System.arraycopy(copy, 0, chars, tail, rotate);
                    System.arraycopy(copy, rotate, chars, 0, tail);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    for (setFitsSystemWindows.getUrl = 0; setFitsSystemWindows.getUrl < length; setFitsSystemWindows.getUrl++) {
                        int index = setFitsSystemWindows.getUrl;
                        reversed[index] = chars[length - index - 1];
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    for (setFitsSystemWindows.getUrl = 0; setFitsSystemWindows.getUrl < length; setFitsSystemWindows.getUrl++) {
                        chars[setFitsSystemWindows.getUrl] -= shift;
                    }
                }
                return new String(chars);
            }
        } catch (Throwable thrown) {
            throw NotReadyException.<RuntimeException>sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
