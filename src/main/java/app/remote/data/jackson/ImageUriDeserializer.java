package app.remote.data.jackson;

import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.spotify.protocol.types.ImageUri;

/**
 * Typed to ImageUri through StdDeserializer; the class declares no members of its own.
 */
public class ImageUriDeserializer extends StdDeserializer<ImageUri> {

}
