/*
 * Marker type that SpotifyAppRemote implements and ConnectionStatus casts back.
 */
package app.remote.connect;

public interface ConnectionContext {
}
