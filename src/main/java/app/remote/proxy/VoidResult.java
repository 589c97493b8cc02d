/*
 * ResultFuture for Void replies, tied to RequestId.INVALID rather than a real request.
 */
package app.remote.proxy;

import app.remote.core.ResultFuture;
import app.remote.ids.RequestId;

public class VoidResult extends ResultFuture<Void> {
  public VoidResult() {
    super(RequestId.INVALID);
  }
}
