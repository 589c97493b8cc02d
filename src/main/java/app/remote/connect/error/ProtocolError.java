/*
 * ApiException type whose message and cause go straight to the superclass.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class ProtocolError extends ApiException {
  public ProtocolError(String error, Throwable tt) {
    super(error, tt);
  }
}
