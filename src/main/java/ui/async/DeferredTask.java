package ui.async;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Runnable that either adds the action sheet through a fragment transaction (type 0)
 * or passes a retrieved typeface on to its font callback (type 1).
 */
public final class DeferredTask implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    /**
     * Type 0 stores the fragment manager in first and the dialog in second, the reverse of the
     * argument order.
     */
    public DeferredTask(ActionSheetDialog dialog, FragmentManager fragmentManager) {
        this.type = 0;
        this.second = dialog;
        this.first = fragmentManager;
    }

    @Override
    public final void run() {
        // Any type other than 0 reads first and second as the font callback pair.
        switch (this.type) {
            case 0: {
                FragmentManager fragmentManager = (FragmentManager) this.first;
                ActionSheetDialog dialog = (ActionSheetDialog) this.second;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Passes the dialog with the tag "actionSheet".
                transaction.add(dialog, "actionSheet");
                // addToBackStack throws IllegalStateException when the transaction may not be
                // added to the back stack.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                return;
            }
            default: {
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) this.first;
                Typeface typeface = (Typeface) this.second;
                // A missing callback drops the typeface silently.
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                }
                return;
            }
        }
    }

    /**
     * Type 1 keeps the arguments in their given order.
     */
    public DeferredTask(ResourcesCompat.FontCallback callbackHolder, Typeface typeface) {
        this.type = 1;
        this.first = callbackHolder;
        this.second = typeface;
    }
}
