package app.remote.data.gson;

import android.util.Base64;

import app.remote.data.DataException;
import app.remote.data.DataSource;
import app.remote.data.ObjectParser;
import app.remote.data.ResponseSource;

import c.b.c.e0.z.e_2;
import c.b.c.k;
import c.b.c.n;
import c.b.c.o;
import c.b.c.p;
import c.b.c.q;
import c.b.c.v;
import c.b.c.w;
import c.b.c.x;

import com.spotify.protocol.types.ImageUri;

import java.lang.reflect.Type;

public class GsonDataSource implements DataSource {
  public final k gson;

  public GsonDataSource(k gson) {
    this.gson = gson;
  }

  public static class JsonResponseSource implements ResponseSource {
    public final k gson;
    public final n jsonObject;

    public JsonResponseSource(k gson, q element) {
      this.gson = gson;
      jsonObject = element.h();
    }
  }

  public static class GsonObjectParser implements ObjectParser {
    public final k gson;
    public final q jsonElement;

    public GsonObjectParser(k gson, q jsonElement) {
      this.gson = gson;
      this.jsonElement = jsonElement;
    }

    @Override
    public <T> T parse(Class<T> type) throws DataException {
      // Any runtime failure from conversion or casting is rethrown as DataException, so callers
      // handle one checked type.
      try {
        // A missing element parses to null
        Object result = jsonElement == null ? null : gson.b(new e_2(jsonElement), type);
        // Casting through the class from c0 turns a type mismatch into a RuntimeException caught
        // below; a null result casts to null.
        return c.b.a.c.a_2.c0(type).cast(result);
      } catch (RuntimeException e) {
        throw new DataException(e);
      }
    }
  }

  public static class ByteArrayTypeAdapter implements x<byte[]>, p<byte[]> {
    @Override
    public byte[] a(q json, Type typeOfT, o context) {
      // Expects a single-line Base64 string, the form b writes, so the two round-trip.
      return Base64.decode(json.i().k(), Base64.NO_WRAP);
    }

    @Override
    public q b(byte[] src, Type typeOfSrc, w context) {
      // NO_WRAP keeps the encoded value on one line with no line breaks.
      return new v(Base64.encodeToString(src, Base64.NO_WRAP));
    }
  }

  public static class ImageUriTypeAdapter implements p, x {
    @Override
    public Object a(q json, Type typeOfT, o context) {
      return new ImageUri(json.k());
    }

    @Override
    public q b(Object src, Type typeOfSrc, w context) {
      // Only the raw string is written; a rebuilds the ImageUri from that same string.
      String raw = ((ImageUri) src).raw;
     return context.b(raw);
    }
  }
}
