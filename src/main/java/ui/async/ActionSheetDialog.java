/*
 * Builds a sheet of buttons from its arguments and places it over the activity's content view
 * instead of returning a fragment view. Tapping an option first tells listener its index and then
 * dismisses the sheet. The cancel button, and the dimmed backdrop when allowed, dismiss as a
 * cancel. dismiss is guarded by shouldShow and hands removal to TaskRunnable kind 1, and
 * onDestroyView takes the sheet out of the content view.
 */
package ui.async;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lt.app.TaskRunnable;

/**
 * A sheet of buttons at the bottom of the activity (arguments "other_button_titles",
 * "cancel_button_title", "cancelable_ontouchoutside"). Added by DeferredTask, removed by
 * TaskRunnable kind 1.
 */
public class ActionSheetDialog extends Fragment implements View.OnClickListener {
    public Listener listener;
    /** True while the sheet is not shown, so a show is allowed. */
    public boolean shouldShow = true;
    public View sheetView;
    public ViewGroup parent;

    public interface Listener {
        void onDismissed(boolean isCancel);

        void onOptionSelected(int index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle: no option buttons, a cancel button with a null
        // title, and no dismissal from the backdrop.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(0x88000000);
        LinearLayout panel = new LinearLayout(requireContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        String[] titles = args.getStringArray("other_button_titles");
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                panel.addView(button(titles[i], i, density));
            }
        }
        panel.addView(button(args.getString("cancel_button_title"), -1, density));
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (args.getBoolean("cancelable_ontouchoutside")) {
            root.setOnClickListener(v -> dismiss(true));
        }
        sheetView = root;
        parent = requireActivity().findViewById(android.R.id.content);
        parent.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The fragment has no view of its own. The sheet lives in parent until onDestroyView
        // removes it.
        return null;
    }

    public TextView button(String title, int index, float density) {
        TextView button = new TextView(requireContext());
        button.setText(title);
        // The tag carries the option index, or -1 for the cancel button, which is also drawn gray.
        // onClick reads the tag back.
        button.setTag(index);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(index < 0 ? Color.GRAY : Color.BLACK);
        // Padding is 14 dp above and below, which is 28 pixels each at density 2.
        button.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index >= 0 && listener != null) {
            listener.onOptionSelected(index);
        }
        // The cancel button (index -1) dismisses as a cancel. An option dismisses as not
        // cancelled, after listener has heard its index.
        dismiss(index < 0);
    }

    /** Removes the sheet once; the listener hears whether it was cancelled. */
    public void dismiss(boolean isCancel) {
        // Does nothing while the sheet counts as not shown. A second dismiss, such as a button tap
        // after a backdrop tap, therefore neither removes the sheet nor notifies again.
        if (shouldShow) {
            return;
        }
        shouldShow = true;
        new TaskRunnable(1, this).run();
        if (listener != null) {
            listener.onDismissed(isCancel);
        }
    }

    @Override
    public void onDestroyView() {
        if (parent != null) {
            parent.removeView(sheetView);
        }
        super.onDestroyView();
    }
}
