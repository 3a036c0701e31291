package app.step;

import futures.CallHandle;

/** Reads what a source pushes into one result. */
public interface DataSource {
    CallHandle open(StepContext stepContext);
}
