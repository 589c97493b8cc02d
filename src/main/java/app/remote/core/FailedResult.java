/*
 * Failed Result: isSuccess is false, getValue is null, and getError returns the Throwable given at
 * construction.
 */
package app.remote.core;

import javax.annotation.Nullable;

public class FailedResult<T> implements Result<T> {

    public final Throwable error;

    public FailedResult(Throwable error) {
        this.error = error;
    }

    @Override public boolean isSuccess() {
        return false;
    }

    @Override public Throwable getError() {
        return error;
    }

    @Override @Nullable public T getValue() {
        return null;
    }
}
