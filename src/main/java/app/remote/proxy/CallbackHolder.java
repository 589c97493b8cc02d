/*
 * Keeps the RemoteApi it is built with; connect passes the guarded client.
 */
package app.remote.proxy;

import app.remote.core.RemoteApi;

public class CallbackHolder {

  public final RemoteApi connector;

  public CallbackHolder(RemoteApi api) {
    this.connector = api;
  }
}
