package com.talradex.internal;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.ViewConfiguration;

/**
 * Timing counters.
 *
 * <p>Recording is gated by {@link getUrl#AGRequest(boolean)}. {@link getBody#AGRequest()}
 * returns a summary of the recorded values and resets them.
 */
public final class AnalysesEntry {

    /** Master switch for recording. */
    public static final class getUrl {

        private static boolean enabled = false;

        /** Enables or disables recording globally. */
        public static void AGRequest(boolean value) {
            enabled = value;
        }
    }

    /** Timing accumulator. */
    public static final class getBody {

        private static long canvasTime = 0L;
        private static long canvasCount = 0L;
        private static long analyzedSum = 0L;
        private static long startTime = 0L;
        private static long size = 0L;
        private static boolean first = true;

        /** Stores the value reported with the next summary, if recording is enabled. */
        public static synchronized void getUrl(long value) {
            if (getUrl.enabled) {
                canvasTime = value;
            }
        }

        /** Adds a sample to the running average, if recording is enabled. */
        public static synchronized void getHeaders(long sample) {
            if (getUrl.enabled) {
                analyzedSum += sample;
                canvasCount++;
            }
        }

        /** Marks the start time. */
        public static synchronized void getHeaders() {
            startTime = System.currentTimeMillis();
        }

        /** Marks the end time; only the first call has an effect. */
        public static synchronized void getBody() {
            if (first) {
                size = System.currentTimeMillis();
            }
            first = false;
        }

        /** Returns a compact summary of the recorded values and resets them, or null when disabled. */
        @SuppressLint("DefaultLocale")
        public static String AGRequest() {
            synchronized (getBody.class) {
                if (!getUrl.enabled) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                try {
                    if (canvasCount == 0L) {
                        sb.append(String.format(decodeString("", (android.os.Process.myPid() >> 22) + 8).intern(), Long.valueOf(canvasTime)));
                    } else {
                        sb.append(String.format(decodeString("", 16 - TextUtils.getOffsetBefore("", 0)).intern(), Long.valueOf(canvasTime), Long.valueOf(analyzedSum / canvasCount), Long.valueOf(canvasCount)));
                        analyzedSum = 0L;
                        canvasCount = 0L;
                    }
                    canvasTime = 0L;
                    if (startTime != 0L && size != 0L) {
                        sb.append(String.format(decodeString("", 12 - (ViewConfiguration.getScrollBarSize() >> 8)).intern(), Long.valueOf(size - startTime), Long.valueOf(size)));
                        startTime = 0L;
                        size = 0L;
                    }
                } catch (Throwable e) {
                    // Return whatever was built so far.
                    return sb.toString();
                }
                return sb.toString();
            }
        }

        static {
            initKeys();
        }

        static void initKeys() {
            keyA = (char) 18201;
            keyB = (char) 48609;
            keyC = (char) 35496;
            keyD = (char) 50533;
        }

        private static char keyA;
        private static char keyB;
        private static char keyC;
        private static char keyD;

        /** Deciphers pairs of chars with a 16-round block cipher and returns the first {@code i} chars. */
        private static String decodeString(String str, int i) {
            char[] charArray = str != null ? str.toCharArray() : null;
            synchronized (setFocusable.getUrl) {
                char[] cArr = new char[charArray.length];
                setFocusable.getHeaders = 0;
                char[] cArr2 = new char[2];
                while (setFocusable.getHeaders < charArray.length) {
                    cArr2[0] = charArray[setFocusable.getHeaders];
                    cArr2[1] = charArray[setFocusable.getHeaders + 1];
                    int sum = 58224;
                    for (int round = 0; round < 16; round++) {
                        char c0 = cArr2[0];
                        cArr2[1] = (char) (cArr2[1] - ((c0 + sum) ^ ((c0 << 4) + keyC) ^ ((c0 >>> 5) + keyA)));
                        char c1 = cArr2[1];
                        cArr2[0] = (char) (c0 - (((c1 >>> 5) + keyD) ^ ((c1 + sum) ^ ((c1 << 4) + keyB))));
                        sum -= 40503;
                    }
                    int pos = setFocusable.getHeaders;
                    cArr[pos] = cArr2[0];
                    cArr[pos + 1] = cArr2[1];
                    setFocusable.getHeaders = pos + 2;
                }
                return new String(cArr, 0, i);
            }
        }
    }
}
