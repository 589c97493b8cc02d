/*
 * Converts outgoing message lists to UTF-8 JSON bytes and parses incoming bytes back, wrapping any
 * Gson runtime failure in DataException. deserialize requires the payload to be a JSON array and
 * wraps it in JsonResponseSource. That class reads ints and strings by index and hands out
 * GsonObjectParser objects that convert one element to a requested class only when parse is
 * called. The same Gson instance is carried from the data source into every response source and
 * parser. Two adapter classes, for registration on a Gson instance, carry byte arrays as Base64
 * strings and ImageUri as its raw string.
 */
package app.remote.data.gson;

import android.util.Base64;

import app.remote.data.DataException;
import app.remote.data.DataSource;
import app.remote.data.ObjectParser;
import app.remote.data.ResponseSource;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeReader;

import com.spotify.protocol.types.ImageUri;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class GsonDataSource implements DataSource {
  /**
   * Handed on to every response source and parser, so any adapters registered on it also apply
   * when elements are parsed later.
   */
  public final Gson gson;

  public GsonDataSource(Gson gson) {
    this.gson = gson;
  }

  @Override
  public byte[] serialize(List<Object> message) throws DataException {
    try {
      // Gson throws unchecked exceptions on failure; the catch turns them into the checked
      // DataException callers must handle.
      return gson.toJson(message).getBytes(StandardCharsets.UTF_8);
    } catch (RuntimeException e) {
      throw new DataException(e);
    }
  }

  @Override
  public ResponseSource deserialize(byte[] data) throws DataException {
    try {
      // Malformed JSON fails in parseString, and a valid but non-array top level fails in the
      // JsonResponseSource constructor; both run inside the try and so surface as DataException.
      return new JsonResponseSource(gson, JsonParser.parseString(new String(data, StandardCharsets.UTF_8)));
    } catch (RuntimeException e) {
      throw new DataException(e);
    }
  }

  public static class JsonResponseSource implements ResponseSource {
    public final Gson gson;
    public final JsonArray jsonArray;

    public JsonResponseSource(Gson gson, JsonElement element) {
      this.gson = gson;
      // getAsJsonArray throws IllegalStateException for any non-array element, so a constructed
      // instance always holds an array.
      jsonArray = element.getAsJsonArray();
    }

    @Override
    public int readInt(int position) {
      // Unlike readObject, an out-of-range position here throws IndexOutOfBoundsException, and a
      // non-numeric element fails in getAsInt; neither is wrapped in DataException.
      return jsonArray.get(position).getAsInt();
    }

    @Override
    public ObjectParser readObject(int position) {
      // A position past the end gives a parser over null rather than an exception; e.g. with a
      // two-element array, readObject(2) returns a parser whose parse yields null.
      return new GsonObjectParser(gson, position < jsonArray.size() ? jsonArray.get(position) : null);
    }

    @Override
    public String readString(int position) {
      // A JSON null at this position fails in getAsString with UnsupportedOperationException
      // instead of returning null.
      return jsonArray.get(position).getAsString();
    }
  }

  public static class GsonObjectParser implements ObjectParser {
    public final Gson gson;
    public final JsonElement jsonElement;

    public GsonObjectParser(Gson gson, JsonElement jsonElement) {
      this.gson = gson;
      this.jsonElement = jsonElement;
    }

    @Override
    public <T> T parse(Class<T> type) throws DataException {
      try {
        // A missing element parses to null
        Object result = jsonElement == null ? null : gson.fromJson(new JsonTreeReader(jsonElement), type);
        // Casting through the class from Primitives.wrap turns a type mismatch into a RuntimeException caught
        // below; a null result casts to null.
        return Primitives.wrap(type).cast(result);
      } catch (RuntimeException e) {
        // Wrapping here covers syntax errors from fromJson as well as the ClassCastException from
        // the cast above.
        throw new DataException(e);
      }
    }
  }

  public static class ByteArrayTypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
      // Expects a single-line Base64 string, the form serialize writes, so the two round-trip.
      return Base64.decode(json.getAsJsonPrimitive().getAsString(), Base64.NO_WRAP);
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
      // NO_WRAP keeps the encoded text on one line, so no line breaks end up inside the JSON
      // string.
      return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
    }
  }

  /**
   * Implements the raw adapter interfaces, so it receives and returns Object; serialize casts src
   * to ImageUri.
   */
  public static class ImageUriTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
      // The element must be a JSON primitive such as a string; an object or array fails in
      // getAsString.
      return new ImageUri(json.getAsString());
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
      // Only the raw string is written; deserialize rebuilds the ImageUri from that same string.
      return context.serialize(((ImageUri) src).raw);
    }
  }
}
