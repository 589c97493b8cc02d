/*
 * GuardedRemote check that succeeds while the SpotifyAppRemote's connected flag is true and
 * otherwise offers a fresh DisconnectedException. The context must be a SpotifyAppRemote, or the
 * cast throws.
 */
package app.remote.proxy;

import app.remote.connect.ConnectionContext;
import app.remote.connect.SpotifyAppRemote;
import app.remote.connect.error.DisconnectedException;

public class ConnectionStatus implements GuardedRemote.Check {

  public final ConnectionContext connection;

  public ConnectionStatus(ConnectionContext context) {
    this.connection = context;
  }

  @Override
  public boolean isSuccessful() {
    return ((SpotifyAppRemote) connection).connected;
  }

  @Override
  public Throwable getError() {
    return new DisconnectedException();
  }
}
