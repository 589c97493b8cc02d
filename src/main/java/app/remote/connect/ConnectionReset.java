/*
 * Aborts a connection by clearing the connected flag, disconnecting the connector and clearing the
 * cleaner, then reporting ConnectionAbortedException to the listener.
 */
package app.remote.connect;

import app.remote.connect.error.ConnectionAbortedException;
import app.remote.proxy.ConnectionCleaner;

public final class ConnectionReset {

  public final SpotifyAppRemote connection;
  public final ConnectionCallbacks.ConnectListener listener;

  public ConnectionReset(SpotifyAppRemote context, ConnectionCallbacks.ConnectListener callback) {
    this.connection = context;
    this.listener = callback;
  }

  public final void abort() {
    this.connection.connected = false;
    this.connection.connector.disconnect();
    ((ConnectionCleaner) this.connection.cleaner).clear();
    // Unlike SpotifyAppRemote.disconnect, this teardown tells the listener.
    this.listener.onError(new ConnectionAbortedException());
  }
}
