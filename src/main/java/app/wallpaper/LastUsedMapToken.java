/*
 * Gson type token for a Hashtable from String keys to Long values.
 */
package app.wallpaper;

import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;

public class LastUsedMapToken extends TypeToken<Hashtable<String, Long>> {
    public LastUsedMapToken() {
        super();
    }
}
