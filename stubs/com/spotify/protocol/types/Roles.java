// Stand-in for the Spotify app's protocol type: the roles a client announces in its hello.
package com.spotify.protocol.types;

public class Roles {
    public final Empty publisher;
    public final Empty callee;
    public final Empty subscriber;
    public final Empty caller;

    public Roles(Empty publisher, Empty callee, Empty subscriber, Empty caller) {
        this.publisher = publisher;
        this.callee = callee;
        this.subscriber = subscriber;
        this.caller = caller;
    }
}
