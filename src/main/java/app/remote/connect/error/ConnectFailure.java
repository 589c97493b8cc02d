/*
 * ApiException type carrying a message and cause, passed on unchanged.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class ConnectFailure extends ApiException {

  public ConnectFailure(String errorM, Throwable e) {
    super(errorM, e);
  }
}
