package flow;

import android.content.Context;

/** What follows the user's agreement choice (see ResultSender.applyAgreement). */
public interface FlowHandler {
    void onResult(Context context, boolean agreed);
}
