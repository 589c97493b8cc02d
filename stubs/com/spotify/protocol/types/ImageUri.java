// Stand-in for the Spotify app's protocol type: the uri of an image.
package com.spotify.protocol.types;

public class ImageUri {
    public final String raw;

    public ImageUri(String raw) {
        this.raw = raw;
    }
}
