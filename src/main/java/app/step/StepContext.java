package app.step;

import app.callback.ExceptionListener;
import app.callback.Step;

/** A source that pushes its bytes to the current step and reports its end. */
public interface StepContext {
    void setDataCallback(Step step);

    Step currentStep();

    void setEndCallback(ExceptionListener listener);

    boolean isPaused();

    void pause();
}
