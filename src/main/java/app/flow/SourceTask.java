package app.flow;

public final class SourceTask extends RequestBuilder.TaskBase {
  public final sources.DataSource source;
  public final SourceTask self = this;
  public final RequestBuilder outer;

  @Override
  public final void execute(Object input) throws Exception {
    super.attach((Pipeline.Input) input);
    futures.Pending callHandle = this.source.open(this.stepContext);
    // The handle from open must be a CallHandle; its outcome reaches RequestBuilder.reportResult
    // through ErrorForwarder.
    ErrorForwarder listener = new ErrorForwarder(this);
    ((futures.CallHandle) callHandle).setListener(listener);
  }

  public SourceTask(RequestBuilder outer, Runnable callback, sources.DataSource source) {
    outer.super(callback);
    this.outer = outer;
    this.source = source;
  }
}
