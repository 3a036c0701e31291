/*
 * Task that opens its data source on the step context once the pipeline input is attached. It then
 * queues an ErrorForwarder on the returned call, so the call's outcome is reported through
 * RequestBuilder for this task.
 */
package app.flow;

public final class SourceTask extends RequestBuilder.TaskBase {
  public final app.step.DataSource source;
  public final SourceTask self = this;
  public final RequestBuilder outer;

  @Override
  public final void execute(Object input) throws Exception {
    super.attach((Pipeline.Input) input);
    futures.CallHandle callHandle = this.source.open(this.stepContext);
    ErrorForwarder listener = new ErrorForwarder(this);
    ((futures.CallHandle) callHandle).enqueue(listener);
  }

  public SourceTask(RequestBuilder outer, Runnable callback, app.step.DataSource source) {
    outer.super(callback);
    this.outer = outer;
    this.source = source;
  }
}
