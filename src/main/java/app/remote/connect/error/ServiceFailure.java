/*
 * Reported by connect when bindService refuses; the cause may be null.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class ServiceFailure extends ApiException {

  public ServiceFailure(String content, Throwable cause) {
    super(content, cause);
  }
}
