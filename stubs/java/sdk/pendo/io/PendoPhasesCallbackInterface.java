/*
 * A stand-in for the analytics SDK sdk.pendo.io, which no registry serves: the set-up callback.
 */
package sdk.pendo.io;

public interface PendoPhasesCallbackInterface {
    void onInitStarted();

    void onInitComplete();

    void onInitFailed();
}
