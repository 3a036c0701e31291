/*
 * Builds an AlertDialog from the public fields of ProgressDialogBuilder. create() constructs the
 * dialog, whose constructor reads the settings, and then shows it. Later builder changes are not
 * picked up, apart from the negative listener, which is read at click time. With a custom view
 * there is no progress bar, so setProgress and setMax do nothing. Otherwise setProgress updates
 * the bar and, when asked for, the percentage text.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a message and a progress bar (or a custom view), built by ProgressDialogBuilder.
 */
public class ProgressDialog extends AlertDialog {
    public final ProgressDialogBuilder builder;
    /**
     * Null when the builder supplied a custom view.
     */
    public ProgressBar progressBar;
    /**
     * Null unless showPercentage was set and no custom view was given.
     */
    public TextView percentView;

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public ProgressDialog(final ProgressDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.view != null) {
            setView(builder.view);
        } else {
            // message, then the bar, then the percentage when asked for
            int padding = (int) (20 * builder.context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(builder.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            if (builder.message != null) {
                TextView messageView = new TextView(builder.context);
                messageView.setText(builder.message);
                layout.addView(messageView);
            }
            progressBar = new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
            // Indeterminate by default, so the bar ignores progress until the builder's
            // setProgress(max, false) is used.
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.max);
            layout.addView(progressBar);
            if (builder.showPercentage) {
                percentView = new TextView(builder.context);
                layout.addView(percentView);
            }
            setView(layout);
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
        // 0 means no button, since valid resource ids are nonzero.
        if (builder.negativeText != 0) {
            setButton(BUTTON_NEGATIVE, builder.context.getText(builder.negativeText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Read when clicked, so the listener may be set after create; AlertDialog
                    // dismisses the dialog after the click in either case.
                    if (builder.negativeListener != null) {
                        builder.negativeListener.onCancel();
                    }
                }
            });
        }
        // Attached only if a listener was set before create; one set later is never called.
        if (builder.dismissListener != null) {
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    builder.dismissListener.onDismiss();
                }
            });
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // The max > 0 check avoids dividing by zero. Integer division truncates: progress 30
            // with max 200 gives 30*100/200 = 15%.
            if (percentView != null && progressBar.getMax() > 0) {
                percentView.setText(progress * 100 / progressBar.getMax() + "%");
            }
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            // The percentage text is not refreshed until the next setProgress.
            progressBar.setMax(max);
        }
    }

    /**
     * Collects the dialog's settings; create() builds and shows it.
     */
    public static final class ProgressDialogBuilder {
        public final Context context;
        public CharSequence title;
        public String message;
        public View view;
        public boolean cancelable = true;
        public boolean indeterminate = true;
        public boolean cancelOnTouchOutside = true;
        public boolean showPercentage;
        /**
         * Used as the bar's maximum and as the percentage divisor.
         */
        public int max = 100;
        public int negativeText;
        public OnDismissListener dismissListener;
        public CancelListener negativeListener;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public void setTitle(int resId) {
            title = context.getText(resId);
        }

        public void setMessage(int resId) {
            message = context.getString(resId);
        }

        public void setView(View v) {
            view = v;
        }

        public void setProgress(int maxValue, boolean indeterminateValue) {
            max = maxValue;
            indeterminate = indeterminateValue;
        }

        public void setNegativeButton(int resId) {
            negativeText = resId;
        }

        /**
         * Each call builds and shows a new dialog, so calling it twice gives two dialogs.
         */
        public ProgressDialog create() {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
