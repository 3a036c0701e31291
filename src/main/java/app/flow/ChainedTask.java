/*
 * Task that attaches the pipeline input and then wires its step context to an output sink. The
 * context's end callback reaches the sink through SwitchCallback 9. Data flows through a PipeTask
 * that links the context and the sink. The sink's closed callback is routed back to that same
 * PipeTask through SwitchCallback 10. finish ends the sink.
 */
package app.flow;

public final class ChainedTask extends RequestBuilder.TaskBase {
  public final ChainedTask self = this;
  public final app.step.OutputSink completer;
  public final RequestBuilder outer;
  public final Object payload;

  @Override
  public final void finish() {
    this.completer.end();
  }

  public ChainedTask(RequestBuilder outer, Runnable callback, app.step.OutputSink completer, Object payload) {
    outer.super(callback);
    this.outer = outer;
    this.completer = completer;
    this.payload = payload;
  }

  @Override
  public final void execute(Object input) throws Exception {
    super.attach((Pipeline.Input) input);
    app.step.StepContext ctx = this.stepContext;
    ChainedTaskCallback onData = new ChainedTaskCallback(this);
    app.step.OutputSink callback = this.completer;
    ctx.setEndCallback(new app.step.SwitchCallback(9, callback));
    // One PipeTask serves both directions: it becomes the context's data callback and the target
    // of the sink's closed callback, so both ends share it.
    app.step.PipeTask task = new app.step.PipeTask(ctx, callback, onData);
    ctx.setDataCallback(task);
    app.step.SwitchCallback onComplete = new app.step.SwitchCallback(10, task);
    callback.closedCallback = onComplete;
  }
}
