package app.callback;

import app.step.StepContext;
import app.step.StepController;

public interface Step {

    void execute(StepContext stepContext, StepController stepController);

    class DefaultStep implements Step {
        @Override
        public void execute(StepContext stepContext, StepController stepController) {
            // The default step takes the data and drops it.
            stepController.recycle();
        }
    }
}
