// Stand-in for the Spotify app's protocol type: a track.
package com.spotify.protocol.types;

public class Track {
    public final String name;
    public final Artist artist;
    public final ImageUri imageUri;

    public Track(String name, Artist artist, ImageUri imageUri) {
        this.name = name;
        this.artist = artist;
        this.imageUri = imageUri;
    }
}
