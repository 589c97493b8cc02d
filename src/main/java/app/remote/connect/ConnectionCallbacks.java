package app.remote.connect;

public interface ConnectionCallbacks {

    /**
     * Marker for connect listeners. Callers in this package cast it to ErrorListener.
     */
    interface ConnectListener {
        void onError(Throwable error);
    }
}
