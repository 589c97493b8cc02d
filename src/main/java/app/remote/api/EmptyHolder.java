/*
 * Exposes one shared Empty instance as a static constant.
 */
package app.remote.api;

import com.spotify.protocol.types.Empty;

public class EmptyHolder {
    public static final Empty EMPTY = new Empty();
}
