/*
 * Messageless ApiException that ConnectionReset.abort reports to the listener.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class ConnectionAbortedException extends ApiException {
}
