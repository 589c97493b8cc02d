/*
 * AbstractResult that reports a success value to a single ResultCallback. setCallback replays a
 * success that was already delivered, and setResult calls whatever callback is set at that moment.
 */
package app.remote.core;

import app.remote.ids.RequestId;

public class ResultFuture<T> extends AbstractResult<T> {

    public ResultCallback<T> callback;

    public interface ResultCallback<T> {
        void onValue(T value);
    }


    public ResultFuture(RequestId forRequest) {
    }

    public ResultFuture<T> setCallback(ResultCallback<T> callback) {
        this.callback = callback;

        if(value != null && value.isSuccess() && this.callback != null) {
            this.callback.onValue(value.getValue());
        }

        return this;
    }

    @Override
    public void notifyResult() {
        if(callback != null) {
            callback.onValue(value.getValue());
        }
    }
}
