package app.callback;

import app.step.StepContext;

/**
 * Failure counterpart to ResultListener; also receives the StepContext that failed.
 */
public interface FailureListener {
    void onFailure(Exception e, StepContext failureContext); // 结束（失败）回调
}
