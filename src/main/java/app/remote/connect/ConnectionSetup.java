/*
 * Holds the package locator and the lock that connect synchronizes on, built once in
 * SpotifyAppRemote's static initializer.
 */
package app.remote.connect;

import app.remote.proxy.AppLocator;
import app.remote.proxy.ConnectionLock;

public final class ConnectionSetup implements ConnectionCallbacks {

  public final AppLocator locator;
  public final ConnectionLock lock;

  public ConnectionSetup(AppLocator appLocator, ConnectionLock lock) {
    this.locator = appLocator;
    this.lock = lock;
  }
}
