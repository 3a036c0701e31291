/*
 * Shows a small popup with the recording time and cancel and done buttons. Closing it stops the
 * AudioRecorder's controller, and unless done was pressed it also deletes the record file.
 */
package com.lt.plugin.audiorecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.MediaUtils;

import net.hangdeng.h5.R;

import app.ui.FadePopupWindow;

/**
 * For displaying the recording dialog.
 */
public final class RecordingDialog extends FadePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
  public final ImageView progressView;
  public final TextView timeView;

  /**
   * It starts as true, so any dismissal other than the done button throws the recording away.
   */
  public boolean discardOnDismiss;
  /**
   * This must be an AudioRecorder, because onDismiss casts it to reach the controller.
   */
  public RecordingDialogListener dismissListener;

  public RecordingDialog(Context context) {
    targetAlpha = 0.88f;
    this.context = context;

    setAnimationStyle(android.R.style.Animation_Dialog);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOutsideTouchable(false);
    setFocusable(true);
    discardOnDismiss = true;

    View contentView = LayoutInflater.from(context).inflate(R.layout.recorder_dialog, null);
    setContentView(contentView);
    setOnDismissListener(this);
    setFocusable(false);
    setOutsideTouchable(false);

    contentView.setFocusable(true);
    contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    contentView.findViewById(R.id.btn_done).setOnClickListener(this);

    progressView = contentView.findViewById(android.R.id.progress);
    timeView = contentView.findViewById(android.R.id.text1);
  }

  @Override
  public void onClick(View v) {
    // Done keeps the recording; cancel or any other clicked view discards it.
    discardOnDismiss = v.getId() != R.id.btn_done;
    dismiss();
  }

  @Override
  public final void onDismiss() {
    if (dismissListener != null) {
      // The dismissal is copied so the controller and the file deletion use the same choice.
      boolean discard = discardOnDismiss;
      ((AudioRecorder) dismissListener).recorder.stopRecording(discard);
      if (discard) {
        // The file is deleted only if it still exists, so a missing file does not cause an error.
        if (MediaUtils.recordFile != null && MediaUtils.recordFile.exists())
          MediaUtils.recordFile.delete();
      }
    }
  }

  /**
   * Converts seconds to mm:ss with zero padding below ten. For example, 125 gives "02:05" and 6000
   * gives "100:00", since minutes are not capped.
   */
  public final void showDuration(long seconds) {
    long mm = seconds / 60;
    long ss = seconds % 60;

    String text = (mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss);
    timeView.setText(text);
  }

  /**
   * An empty marker type; onDismiss requires the object that implements it to be an AudioRecorder.
   */
  public interface RecordingDialogListener {
  }
}
