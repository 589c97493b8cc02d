// Stand-in for the Spotify app's protocol type: the image asked for by get_image.
package com.spotify.protocol.types;

public class ImageIdentifier {
    public final String id;
    public final Image.Dimension dimension;

    public ImageIdentifier(String id, Image.Dimension dimension) {
        this.id = id;
        this.dimension = dimension;
    }
}
