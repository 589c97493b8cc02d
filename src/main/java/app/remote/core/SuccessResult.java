/*
 * Successful Result carrying a value, which may be null. getError is always null.
 */
package app.remote.core;

import javax.annotation.Nullable;

public class SuccessResult<T> implements Result<T> {

    public final T value;

    public SuccessResult(T value) {
        this.value = value;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    @Nullable
    public Throwable getError() {
        return null;
    }

    @Override
    public T getValue() {
        return value;
    }
}
