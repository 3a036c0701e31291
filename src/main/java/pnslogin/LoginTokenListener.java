package pnslogin;

import com.lt.plugin.EventListener;
import com.lt.plugin.ResultSender;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import dialog.ProgressDialog;

import org.json.JSONObject;

/**
 * Answers AliPns.getLoginToken: closes the wait dialog, detaches from the shared helper and replies
 * once, code 0 with the SDK's reply (it holds the token) or code 2 with its failure.
 */
public final class LoginTokenListener implements TokenResultListener {
    public final ProgressDialog progress;
    public final PhoneNumberAuthHelper authHelper;
    public final EventListener callback;

    public LoginTokenListener(ProgressDialog progress, PhoneNumberAuthHelper authHelper, EventListener callback) {
        this.progress = progress;
        this.authHelper = authHelper;
        this.callback = callback;
    }

    @Override
    public void onTokenSuccess(String ret) {
        progress.dismiss();
        // 600001 only reports that the auth page is shown; the token comes in a later reply.
        if ("600001".equals(codeOf(ret))) return;
        authHelper.setAuthListener(null);
        ResultSender.send(0, ret, callback, false);
    }

    @Override
    public void onTokenFailed(String ret) {
        progress.dismiss();
        authHelper.setAuthListener(null);
        ResultSender.send(2, ret, callback, false);
    }

    private static String codeOf(String ret) {
        try {
            return new JSONObject(ret).optString("code");
        } catch (Exception e) {
            return null;
        }
    }
}
