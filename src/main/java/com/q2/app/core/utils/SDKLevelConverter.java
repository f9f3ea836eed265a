package com.q2.app.core.utils;

/**
 * Names the Android release of an API level.
 */
public final class SDKLevelConverter {
    private SDKLevelConverter() {
    }

    /**
     * @return the release, e.g. "13" for 33, or "API " plus the level when it is not known here
     */
    public static String getAndroidVersion(int apiLevel) {
        // Levels below 23 or above 35 fall to the default, e.g. 36 gives "API 36".
        switch (apiLevel) {
            case 23: return "6.0";
            case 24: return "7.0";
            case 25: return "7.1";
            case 26: return "8.0";
            case 27: return "8.1";
            case 28: return "9";
            case 29: return "10";
            case 30: return "11";
            case 31: return "12";
            // "12L" is not a number, so callers cannot parse the result as one.
            case 32: return "12L";
            case 33: return "13";
            case 34: return "14";
            case 35: return "15";
            default: return "API " + apiLevel;
        }
    }
}
