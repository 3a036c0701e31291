package app.callback;

import p5.FailureContext;

/**
 * Failure counterpart to ResultListener; also receives the FailureContext.
 */
public interface FailureListener {
    void onFailure(Exception e, FailureContext failureContext); // 结束（失败）回调
}
