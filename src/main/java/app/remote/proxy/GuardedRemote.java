/*
 * Wraps another RemoteApi and runs a list of checks before each request. On the first failing
 * check, the request returns a fresh result already failed with that check's error, and the
 * delegate is not called. When there are no checks, or all pass, requests go straight to the
 * delegate; disconnect always does.
 */
package app.remote.proxy;

import app.remote.core.PendingResult;
import app.remote.core.RemoteApi;
import app.remote.core.ResultFuture;
import app.remote.ids.RequestId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class GuardedRemote implements RemoteApi {
    public final RemoteApi delegate;
    public final List<Check> checks = new ArrayList<>(0);

    public GuardedRemote(RemoteApi delegate) {

        this.delegate = Objects.requireNonNull(delegate, "Null is not allowed here.");
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public <T> PendingResult<T> requestPending(String uri, Class<T> responseType) {

        Throwable error = findError();
        if(error != null) {
            // setError runs before any callback can be attached. The error therefore reaches an
            // ErrorCallback only through the replay in setErrorCallback, while awaitResult returns
            // at once.
            PendingResult<T> result = new PendingResult<>(RequestId.INVALID, this);
            result.setError(error);
            return result;
        }

        return delegate.requestPending(uri, responseType);
    }

    @Override
    public <T> ResultFuture<T> requestFuture(String uri, Object args, Class<T> responseType) {

        Throwable error = findError();
        if(error != null) {
            ResultFuture<T> result = new ResultFuture<>(RequestId.INVALID);
            result.setError(error);
            return result;
        }

        return delegate.requestFuture(uri, args, responseType);
    }


    @Nullable
    public Throwable findError() {

        for (Check check : checks) {
            if(!check.isSuccessful()) {
                // A failing check whose getError returns null lets the request through, since null
                // here means no error.
                return check.getError();
            }
        }

        return null;
    }

    public interface Check {
        boolean isSuccessful();
        Throwable getError();
    }
}
