/*
 * AbstractResult whose setResult passes the delivered value to callback when one is set. A
 * callback assigned after delivery is not called.
 */
package app.remote.core;

import app.remote.ids.RequestId;

public class PendingResult<T> extends AbstractResult<T> {

    public final RemoteApi api;
    public volatile PendingCallback<T> callback;

    public PendingResult(RequestId id, RemoteApi api) {
        this.api = api;
    }


    public interface PendingCallback<T> {
        void onValue(T value);
    }

    @Override
    public void notifyResult() {
        if (callback != null) {
            callback.onValue(this.value.getValue());
        }
    }
}
