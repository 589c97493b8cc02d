package app.remote.connect;

import app.remote.core.ErrorCallback;
import app.wallpaper.ErrorListener;

/**
 * Relays errors from the core callback to the connect listener, which must be an ErrorListener.
 */
public final class ErrorForwarder implements ErrorCallback {

  public final ConnectionCallbacks.ConnectListener listener;

  public ErrorForwarder(ConnectionCallbacks.ConnectListener callback) {
    this.listener = callback;
  }

  @Override
  public final void onError(Throwable error) {
    ((ErrorListener) this.listener).onError(error);
  }
}
