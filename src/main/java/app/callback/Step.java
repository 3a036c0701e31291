package app.callback;

import p5.StepContext;
import p5.StepController;

public interface Step {

    void execute(StepContext stepContext, StepController stepController);

    class DefaultStep implements Step {
        @Override
        public void execute(StepContext stepContext, StepController stepController) {
            // The default step does no work and only hands control onward.
            stepController.next();
        }
    }
}
