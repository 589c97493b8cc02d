package app.remote.data.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.spotify.protocol.types.ImageUri;

import java.io.IOException;

/**
 * Typed to ImageUri through StdDeserializer; reads the raw uri string back into an ImageUri.
 */
public class ImageUriDeserializer extends StdDeserializer<ImageUri> {

    public ImageUriDeserializer() {
        super(ImageUri.class);
    }

    @Override
    public ImageUri deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return new ImageUri(parser.getValueAsString());
    }
}
