package ui.async;

import android.graphics.Typeface;

import androidx.fragment.app.a_2;
import androidx.fragment.app.b0_2;

import e0.g_2;

import f0.e_2;

/**
 * Runnable that either adds the action sheet through a fragment transaction (type 0)
 * or passes a retrieved typeface on to its font callback (type 1).
 */
public final class DeferredTask implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    /**
     * Type 0 stores the activity in first and the dialog in second, the reverse of the argument
     * order.
     */
    public DeferredTask(ActionSheetDialog dialog, b0_2 activity) {
        this.type = 0;
        this.second = dialog;
        this.first = activity;
    }

    @Override
    public final void run() {
        // Any type other than 0 reads first and second as the font callback pair.
        switch (this.type) {
            case 0: {
                b0_2 activity = (b0_2) this.first;
                ActionSheetDialog dialog = (ActionSheetDialog) this.second;
                // Throws NullPointerException on a null activity before any transaction is built.
                activity.getClass();
                a_2 transaction = new a_2(activity);
                // Passes the dialog with the tag "actionSheet".
                transaction.ʽ(0, dialog, "actionSheet", 1);
                // When transaction.ˉ is false, the task fails here with IllegalStateException
                // before ˈ, ˊ or ʿ are touched.
                if (!transaction.ˉ) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.ˈ = true;
                transaction.ˊ = null;
                transaction.ʿ(true);
                return;
            }
            default: {
                e_2.a_2 callbackHolder = (e_2.a_2) this.first;
                Typeface typeface = (Typeface) this.second;
                g_2.e_2 callback = callbackHolder.ˋ;
                // A missing callback drops the typeface silently.
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Type 1 keeps the arguments in their given order.
     */
    public DeferredTask(e_2.a_2 callbackHolder, Typeface typeface) {
        this.type = 1;
        this.first = callbackHolder;
        this.second = typeface;
    }
}
