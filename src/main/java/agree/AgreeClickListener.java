/*
 * Handles a tap on either button of the agreement dialog: it closes the dialog, passes the answer
 * to the optional callback, then reports the same answer to the Agreement.
 */
package agree;

import android.content.Context;
import android.view.View;

import com.lt.plugin.ValueCallback2;
import com.lt.plugin.agreement.Agreement;

import net.hangdeng.h5.R;

/** The agree / refuse buttons of the agreement dialog. */
public final class AgreeClickListener implements View.OnClickListener {
    public final Agreement agreement;
    public final ValueCallback2<Boolean> callback;
    public final Context context;
    public final int kind;

    public AgreeClickListener(Agreement agreement, ValueCallback2<Boolean> callback, Context context, int kind) {
        this.agreement = agreement;
        this.callback = callback;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Only the view with id agree counts as agreement; any other view wired to this listener
        // reports refusal.
        boolean agreed = v.getId() == R.id.agree;
        if (agreement.dialog != null) {
            agreement.dialog.dismiss();
        }
        if (callback != null) {
            callback.onValue(agreed);
        }
        agreement.onAgreed(agreed);
    }
}
