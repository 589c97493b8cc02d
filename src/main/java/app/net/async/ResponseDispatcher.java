/*
 * A single callback for a finished response, given its URL, status code, error, body and headers.
 */
package app.net.async;

import java.util.List;
import java.util.Map;

public interface ResponseDispatcher {
    void handleResponse(String urlString, int statusCode, Throwable error, byte[] body, Map<String, List<String>> headers);
}
