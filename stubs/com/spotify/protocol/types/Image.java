// Stand-in for the Spotify app's protocol type: an image's encoded bytes.
package com.spotify.protocol.types;

public class Image {
    public final byte[] imageData;

    public Image(byte[] imageData) {
        this.imageData = imageData;
    }

    public enum Dimension {
        LARGE
    }
}
