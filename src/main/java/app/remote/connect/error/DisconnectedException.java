/*
 * Messageless ApiException that ConnectionStatus supplies when the remote is not connected.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class DisconnectedException extends ApiException {
}
