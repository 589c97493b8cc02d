package app.remote.core;

/**
 * Asynchronous Spotify API
 * <p>
 * Defines {@link #requestPending(String, Class)} for deferred call results
 * and {@link #requestFuture(String, Object, Class)} for future call results.
 */
public interface RemoteApi {

    /**
     * Request methods return a result object instead of a value, so callers wait on it or register
     * callbacks.
     */
    void disconnect();

    /**
     * @param uri          URI to call
     * @param responseType Class of returned type
     * @return Future for responses
     */
    <T> PendingResult<T> requestPending(String uri, Class<T> responseType);

    /**
     *
     * @param uri URI to call
     * @param responseType Class of returned type
     * @return Future for responses
     */
    <T> ResultFuture<T> requestFuture(String uri, Object args, Class<T> responseType);

}
