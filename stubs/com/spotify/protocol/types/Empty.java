// Stand-in for the Spotify app's protocol type: an empty object.
package com.spotify.protocol.types;

public class Empty {
}
