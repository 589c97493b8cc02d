/*
 * Jackson counterpart to the Gson ImageUri adapter: it emits only the raw uri string, the form
 * ImageUriDeserializer reads back, so an ImageUri survives a round trip through JSON.
 */
package app.remote.data.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.spotify.protocol.types.ImageUri;

import java.io.IOException;

/**
 * Typed to ImageUri through StdSerializer; writes the uri as its raw string.
 */
public class ImageUriSerializer extends StdSerializer<ImageUri> {

    public ImageUriSerializer() {
        super(ImageUri.class);
    }

    @Override
    public void serialize(ImageUri value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeString(value.raw);
    }
}
