// Stand-in for the Spotify app's protocol type: the client's description sent in its hello.
package com.spotify.protocol.types;

import java.util.List;

public class Info {
    public final int protocolVersion;
    public final List<String> requiredFeatures;
    public final String id;
    public final String name;
    public final String model;
    public final String deviceId;
    public final String packageName;
    public final String category;
    public final int imageWidth;
    public final int imageHeight;
    public final int thumbnailWidth;
    public final int thumbnailHeight;

    public Info(int protocolVersion, List<String> requiredFeatures, String id, String name, String model,
                String deviceId, String packageName, String category, int imageWidth, int imageHeight,
                int thumbnailWidth, int thumbnailHeight) {
        this.protocolVersion = protocolVersion;
        this.requiredFeatures = requiredFeatures;
        this.id = id;
        this.name = name;
        this.model = model;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.category = category;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
    }
}
