package app.remote.data.jackson;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.spotify.protocol.types.ImageUri;

/**
 * Typed to ImageUri through StdSerializer; the class declares no members of its own.
 */
public class ImageUriSerializer extends StdSerializer<ImageUri> {

}
