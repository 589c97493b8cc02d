/*
 * Tears a connection down once. The TERMINATED check makes repeat calls return at once. Setting
 * the state first stops RemoteConnection's callbacks and receive from acting while the unbind
 * runs.
 */
package app.remote.proxy;

import android.content.Context;

import app.remote.core.Logging;
import app.remote.core.Tagged;

/**
 * Ends a connection: marks it terminated, so nothing more is sent or dispatched, and unbinds the
 * Spotify app's service. Clearing twice does nothing more.
 */
public class ConnectionCleaner implements Tagged {

  public final Context context;
  public final RemoteConnection connection;

  public ConnectionCleaner(Context context, RemoteConnection connection) {
    this.context = context;
    this.connection = connection;
  }

  public void clear() {
    if (connection.state == RemoteConnection.State.TERMINATED) {
      return;
    }
    connection.state = RemoteConnection.State.TERMINATED;
    // With the messenger dropped, nothing is left to send through.
    connection.outgoingMessenger = null;
    try {
      // unbindService throws IllegalArgumentException for a connection that is not bound; the
      // exception is logged and the state stays TERMINATED.
      context.unbindService(connection);
    } catch (IllegalArgumentException e) {
      Logging.logger.info("Service was not bound: %s", e.getMessage());
    }
  }
}
