package app.flow;

import app.step.StepContext;

import okhttp3.Response;

/** What a request task gets once the response arrives. */
public final class Pipeline {
    public static final class Input {
        public final StepContext emitter;
        public final Response response;

        public Input(StepContext emitter, Response response) {
            this.emitter = emitter;
            this.response = response;
        }
    }
}
