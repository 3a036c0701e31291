package app.flow;

import java.io.ByteArrayInputStream;

import app.step.ByteSource;
import app.step.DataSource;
import app.step.StepContext;
import app.step.StepController;

import futures.CallHandle;
import futures.Transformer;

/** Reads a response body whole; the result is an InputStream over its bytes. */
public final class StreamBody implements DataSource, Transformer {
    @Override
    public CallHandle open(StepContext stepContext) {
        return new ByteSource(this).open(stepContext);
    }

    @Override
    public Object transform(Object value) {
        return new ByteArrayInputStream(((StepController) value).getAllBytes());
    }
}
