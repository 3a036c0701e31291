package app.step;

import app.callback.ExceptionListener;

/**
 * Kind 9 (target an OutputSink, set as a source's end): a clean end ends the sink, an error is
 * reported as the sink's close. Kind 10 (target a PipeTask, set as the sink's close): reports to
 * the pipe.
 */
public final class SwitchCallback implements ExceptionListener {
    public final int kind;
    public final Object target;

    public SwitchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onException(Exception e) {
        switch (kind) {
            case 9:
                OutputSink sink = (OutputSink) target;
                if (e == null) {
                    sink.end();
                } else if (sink.closedCallback != null) {
                    sink.closedCallback.onException(e);
                }
                break;
            default:
                ((PipeTask) target).report(e);
                break;
        }
    }
}
