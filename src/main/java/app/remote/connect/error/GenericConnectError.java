/*
 * ApiException that forwards a message and cause unchanged to its superclass.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class GenericConnectError extends ApiException {

  public GenericConnectError(String error, Throwable tt) {
    super(error, tt);
  }
}
