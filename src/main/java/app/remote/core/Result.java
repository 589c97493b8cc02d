/*
 * Outcome of a call: a success flag, an error or a value.
 */
package app.remote.core;

public interface Result<T> {

    boolean isSuccess();

    Throwable getError();

    T getValue();
}
