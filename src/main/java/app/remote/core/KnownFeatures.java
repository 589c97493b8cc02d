/*
 * Two fixed, unmodifiable lists of feature names, shared as constants: one empty and one with
 * three entries.
 */
package app.remote.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class KnownFeatures {

    public static final List<String> NO_FEATURES = Collections.emptyList();

    public static final List<String> SUPPORTED_FEATURES = Collections.unmodifiableList(Arrays.asList(
            "com.spotify.features.v1",
            "com.spotify.features.v2",
            "com.spotify.features.v3"));
}
