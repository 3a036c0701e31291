/*
 * Handles the RECORD_AUDIO permission result for AudioRecorder. When permission is granted, it
 * configures a new MediaRecorder inside the shared RecordingController and starts it. It then
 * optionally shows the recording dialog and replies on the callback. When permission is refused,
 * it answers both the recordAudio caller and the callback with failure.
 */
package com.lt.plugin.audiorecorder;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.lt.plugin.EventListener;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultCallback;

import app.media.MediaUtils;

import recordconfig.RecordOptions;

import app.ui.RecordingController;

/**
 * record audio permission callback.
 */
public final class RecordPermissionCallback implements ResultCallback<Boolean, Boolean> {
  public final AudioRecorder recorder;
  public final PluginContext context;
  public final RecordOptions options;
  public final EventListener callback;

  public RecordPermissionCallback(AudioRecorder recorder, PluginContext context, RecordOptions options, EventListener callback) {
    this.recorder = recorder;
    this.context = context;
    this.options = options;
    this.callback = callback;
  }

  @Override
  public final void onResult(Boolean first, Boolean second) {
    // The first flag is treated as whether the permission was granted; the second is not read.
    if (first) {

      // cancel upload call
      if (recorder.uploadCall != null)
        recorder.uploadCall.cancel();

      RecordingController rc = recorder.recorder;
      String path = MediaUtils.getRecordFile(context).toString();
      int maxDuration = options.maxDuration;
      String source = options.source;

      // Any running recording is stopped before the MediaRecorder is replaced.
      rc.stopRecording(false);
      (rc.recorder = new MediaRecorder()).setOnInfoListener(rc);

      String errorMessage;

      try {
        // Any source other than exactly "voice", including null, records from MIC.
        rc.recorder.setAudioSource("voice".equals(source) ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC);
        rc.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        rc.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        rc.recorder.setOutputFile(path);

        // A limit of zero or less falls back to 60 seconds. For example, 1800 is stored as 1800
        // and passed as 1800000 ms.
        if (maxDuration <= 0) maxDuration = 60;

        rc.maxDuration = maxDuration;
        rc.recorder.setMaxDuration(maxDuration * 1000);
        rc.recorder.prepare();
        rc.recorder.start();
        // The start time is taken only after start succeeds; the progress and amplitude updates
        // begin from this point.
        rc.startTime = System.currentTimeMillis();
        rc.reportProgress();
        rc.sampleAmplitude();
        errorMessage = null;
      }
      catch (Exception e) {
        e.printStackTrace();
        // Some exceptions have no message, so toString keeps the failure text non-empty and the
        // check below still sees the error.
        errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
      }

      if (!TextUtils.isEmpty(errorMessage))
        AudioRecorder.sendFailure(errorMessage, callback);
      else {

        if (!options.hiddenUI) {

          // The dialog is created once and reused, and it reports back to this AudioRecorder when
          // dismissed.
          if (recorder.recordDialog == null) {
            recorder.recordDialog = new RecordingDialog(context);
            recorder.recordDialog.dismissListener = recorder;
          }

          View contentView = context.getWindow().getDecorView();
          // The shown time is reset to 00:00 so a reused dialog does not display the previous
          // recording's length.
          recorder.recordDialog.showDuration(0);
          recorder.recordDialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }

        AudioRecorder.sendSuccess(callback);
      }
    }
    else {
      recorder.finishRecording(false);
      AudioRecorder.sendFailure("no record audio permission", callback);
    }
  }
}
