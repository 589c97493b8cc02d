package app.remote.connect;

/**
 * A session of SpotifyAppRemote, as its sessionSupplier; RemoteSessionAdapter is the one kind.
 */
public interface RemoteSession {
}
