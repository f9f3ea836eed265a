package com.q2.app.core.events.core;

/**
 * Carries the result of a runtime permission request to the code that asked for it.
 */
public class PermissionsResultEvent {
    private final int requestCode;
    /**
     * grantResults is held and returned as the same array, so a receiver that changes it changes
     * it for all others.
     */
    private final int[] grantResults;

    public PermissionsResultEvent(int requestCode, int[] grantResults) {
        this.requestCode = requestCode;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
