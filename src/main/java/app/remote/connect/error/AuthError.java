/*
 * ApiException type that passes its message and cause to the superclass.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class AuthError extends ApiException {

  public AuthError(String content, Throwable err) {
    super(content, err);
  }

}
