/*
 * Listener that passes a call's error and value to RequestBuilder.reportResult for its owning
 * SourceTask, whether the call failed or succeeded.
 */
package app.flow;

public final class ErrorForwarder implements futures.ResultListener<Object> {
  public final SourceTask owner;

  @Override
  public final void onComplete(Exception e, Object value) {
    RequestBuilder.reportResult(this.owner.outer, this.owner.self, e, value);
  }

  public ErrorForwarder(SourceTask owner) {
    this.owner = owner;
  }
}
