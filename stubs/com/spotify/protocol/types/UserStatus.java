// Stand-in for the Spotify app's protocol type: whether a user is logged in.
package com.spotify.protocol.types;

public class UserStatus {
    public final boolean loggedIn;

    public UserStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
