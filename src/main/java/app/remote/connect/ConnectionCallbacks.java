package app.remote.connect;

public interface ConnectionCallbacks {

    /**
     * Told of each connection error. SessionStatusListener casts it to ErrorListener to reach the
     * wallpaper.
     */
    interface ConnectListener {
        void onError(Throwable error);
    }
}
