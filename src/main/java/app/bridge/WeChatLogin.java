package app.bridge;

/**
 * WeChat login result types.
 */
public final class WeChatLogin {

    /** Gets the login outcome: status 0 with the auth code, or an error status and message. */
    public interface LoginListener {
        void onLoginResult(int status, String result);
    }
}
