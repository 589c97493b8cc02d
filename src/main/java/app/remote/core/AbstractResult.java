/*
 * Base for a one-shot result that a producer fills with setResult or setError. A consumer either
 * blocks on it with awaitResult or observes it through callbacks. Each setter releases the
 * single-count latch, so awaitResult returns once either has run. Subclasses decide in
 * notifyResult how a success reaches their callback, while errors go to errorCallback.
 */
package app.remote.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base class for deferred call results.
 */
public abstract class AbstractResult<T> {

    public final CountDownLatch latch = new CountDownLatch(1);
    public volatile Result<T> value;
    public volatile ErrorCallback errorCallback;

    public abstract void notifyResult();

    /**
     * If an error is already delivered, the callback will be called immediately.
     */
    public AbstractResult<T> setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        // Covers a callback attached after setError has run; if the stored value is a success, the
        // callback is not called.
        if (this.errorCallback != null && value != null) {
            if (value.getError() != null) {
                this.errorCallback.onError(value.getError());
            }
        }
        return this;
    }

    /**
     * Waits until the result is delivered or the timeout expires.
     */
    public Result<T> awaitResult(final long timeout, final TimeUnit timeUnit) {

        try {
            boolean isReady = latch.await(timeout, timeUnit);
            // When the wait times out, the stored value becomes a FailedResult, and that failure
            // is what this call returns.
            if (!isReady) {
                Exception e = new Exception("Result was not delivered on time.");
                value = new FailedResult<>(e);
            }
        } catch (InterruptedException e) {
            value = new FailedResult<>(e);
        }

        return value;
    }

    public void setError(Throwable error) {
        this.value = new FailedResult<>(error);
        latch.countDown();

        if (errorCallback != null) {
            errorCallback.onError(value.getError());
        }
    }

    public void setResult(Result<T> result) {
        this.value = result;
        latch.countDown();

        notifyResult();
    }
}
