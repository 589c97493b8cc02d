package app.remote.core;

import java.util.List;
import java.util.Map;

public class ConnectionConfig {
    public final String clientId;
    public final String clientName;
    public final String deviceId;
    public final String packageName;
    public final String[] scopes;
    public final String token;
    public final Map<String, String> extras;
    public final List<String> features;

    /**
     * Keeps only the named fields, and all other arguments are ignored. The array, map and list are
     * stored as given, not copied.
     */
    public ConnectionConfig(String clientId, String clientName, String clientLabel, String deviceId, String packageName, int i1, int i2, int i3, int defaultRetryScheme, String[] scopes, String token, Map extras, List features, ConnectionBuilder builder) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.scopes = scopes;
        this.token = token;
        this.extras = extras;
        this.features = features;
    }
}
