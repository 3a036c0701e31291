/*
 * Success callback that receives the task callback object and may throw.
 */
package app.callback;

import app.ui.TaskCallbackImpl;

public interface ResultListener {
    void onResult(TaskCallbackImpl taskCallbackImpl) throws Exception; // 正常结束回调
}
