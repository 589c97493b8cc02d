/*
 * Wraps one RemoteApi in a final field, fixed for the holder's life.
 */
package app.remote.proxy;

import app.remote.core.RemoteApi;

/**
 * Holds a RemoteApi reference. The constructor stores it without a null check.
 */
public class ImageApiHolder {
    public final RemoteApi api;

    public ImageApiHolder(RemoteApi api) {

        this.api = api;
    }
}
