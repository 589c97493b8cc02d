/*
 * Pairs the cleaner for a pending connection with the listener that receives its errors; connect
 * reads both fields.
 */
package app.remote.connect;

import app.remote.core.Tagged;
import app.remote.proxy.ConnectionCleaner;

public class ConnectTask implements Tagged.Marker {

  public final ConnectionCleaner connection;
  public final ConnectionCallbacks.ConnectListener listener;
  
  public ConnectTask(ConnectionSetup setup, ConnectionCleaner context, ConnectionCallbacks.ConnectListener callback) {
    this.connection = context;
    this.listener = callback;
  }
}
