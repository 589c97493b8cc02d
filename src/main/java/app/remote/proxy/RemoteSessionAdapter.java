/*
 * Implements the connect package's RemoteSession by keeping the RemoteApi it is built with.
 */
package app.remote.proxy;

import app.remote.connect.RemoteSession;
import app.remote.core.RemoteApi;

public class RemoteSessionAdapter implements RemoteSession {

  public final RemoteApi connector;

  public RemoteSessionAdapter(RemoteApi api) {
    this.connector = api;
  }
}
