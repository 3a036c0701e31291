/*
 * Callback that receives caught exceptions; the nested no-op implementation discards every one.
 */
package app.callback;

public interface ExceptionListener {
    void onException(Exception e); // 异常被捕获

    final class NoOpExceptionListener implements ExceptionListener {
        @Override
        public final void onException(Exception e) {//do nothing
        }
    }
}
