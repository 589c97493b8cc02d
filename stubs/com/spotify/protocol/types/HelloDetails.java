// Stand-in for the Spotify app's protocol type: the details of a client's hello.
package com.spotify.protocol.types;

import java.util.Map;

public class HelloDetails {
    public final Roles roles;
    public final Info info;
    public final String[] scopes;
    public final String token;
    public final Map<String, String> extras;

    public HelloDetails(Roles roles, Info info, String[] scopes, String token, Map<String, String> extras) {
        this.roles = roles;
        this.info = info;
        this.scopes = scopes;
        this.token = token;
        this.extras = extras;
    }
}
