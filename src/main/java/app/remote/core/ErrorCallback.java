/*
 * Receives the Throwable of a failed result from AbstractResult.
 */
package app.remote.core;

public interface ErrorCallback {
    void onError(Throwable throwable);
}
