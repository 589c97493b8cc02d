package app.remote.proxy;

import app.remote.core.RemoteApi;

/**
 * Holds a RemoteApi reference. The constructor stores it without a null check.
 */
public class ConnectionHolder2 {
    public final RemoteApi api;

    public ConnectionHolder2(RemoteApi api) {

        this.api = api;
    }
}
