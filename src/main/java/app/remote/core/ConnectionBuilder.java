/*
 * Builds a fresh ConnectionConfig on each call from packageName, repeated in three places,
 * together with Build.MODEL, zeros, an empty array and map, KnownFeatures.SUPPORTED_FEATURES and
 * the builder itself.
 */
package app.remote.core;

import android.os.Build;

import java.util.HashMap;

/**
 * Builds the ConnectionConfig of this app's hello: named after its package, with the features it
 * knows.
 */
public class ConnectionBuilder {

    public final String packageName;

    public ConnectionBuilder(String packageName) {
        this.packageName = packageName;
    }

    public ConnectionConfig build() {
        return new ConnectionConfig(packageName, packageName, null, Build.MODEL, packageName, 0, 0, 0, 0,
                new String[0], null, new HashMap<String, String>(), KnownFeatures.SUPPORTED_FEATURES, this);
    }
}
