/*
 * Exposes the RemoteApi that connect and SessionStatusListener send requests through.
 */
package app.remote.proxy;

import app.remote.core.RemoteApi;

public class ConnectionHolder {

  public final RemoteApi connector;

  public ConnectionHolder(RemoteApi connector) {
    this.connector = connector;
  }
}
