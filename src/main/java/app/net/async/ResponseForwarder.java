/*
 * Adapts a ResponseDispatcher to the ResponseListener interface by passing every response
 * callback's URL, status, error, body and headers to handleResponse unchanged.
 */
package app.net.async;

import java.util.List;
import java.util.Map;

public final class ResponseForwarder implements ResponseListener {
    public final ResponseDispatcher dispatcher;

    public ResponseForwarder(ResponseDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onResponse(String urlString, int statusCode, Throwable error,
                           byte[] body, Map<String, List<String>> headers) {
        // Any exception thrown by the dispatcher propagates to whoever called onResponse.
        this.dispatcher.handleResponse(urlString, statusCode, error, body, headers);
    }
}
