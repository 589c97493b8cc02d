package app.remote.connect;

import app.remote.core.ErrorCallback;

/**
 * Relays errors from the core callback to the connect listener.
 */
public final class ErrorForwarder implements ErrorCallback {

  public final ConnectionCallbacks.ConnectListener listener;

  public ErrorForwarder(ConnectionCallbacks.ConnectListener callback) {
    this.listener = callback;
  }

  @Override
  public final void onError(Throwable error) {
    this.listener.onError(error);
  }
}
