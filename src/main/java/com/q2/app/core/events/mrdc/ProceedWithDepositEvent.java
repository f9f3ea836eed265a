package com.q2.app.core.events.mrdc;

/**
 * Posted when a deposit re-sent with its warnings accepted has finished.
 */
public class ProceedWithDepositEvent {
    private final boolean depositWasSuccessful;

    public ProceedWithDepositEvent(boolean depositWasSuccessful) {
        this.depositWasSuccessful = depositWasSuccessful;
    }

    /**
     * false means the re-sent deposit did not go through.
     */
    public boolean depositWasSuccessful() {
        return depositWasSuccessful;
    }
}
