// Stand-in for the Spotify app's protocol type: an artist.
package com.spotify.protocol.types;

public class Artist {
    public final String name;

    public Artist(String name) {
        this.name = name;
    }
}
