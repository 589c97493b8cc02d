/*
 * Reported by SessionStatusListener when the user status says not logged in.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class NotLoggedInException extends ApiException {

  public NotLoggedInException(String error, Throwable tt) {

    super(error, tt);
  }
}
