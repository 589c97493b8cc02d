// Stand-in for the Spotify app's protocol type: what the player is doing.
package com.spotify.protocol.types;

public class PlayerState {
    public final Track track;
    public final boolean isPaused;

    public PlayerState(Track track, boolean isPaused) {
        this.track = track;
        this.isPaused = isPaused;
    }
}
